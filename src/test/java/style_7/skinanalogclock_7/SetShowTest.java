/*
 * Checks that the second-hand checkbox starts from the stored "show_second_hand" value, writes
 * into the preview clock's settings on each click, and is persisted by OK, which also finishes the
 * screen.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SetShowTest {
    @Test
    public void checkboxEditsSecondHandAndOkStoresIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Storing false first makes the click a definite flip to true rather than depending on a
        // default.
        prefs.edit().putBoolean("show_second_hand", false).commit();
        SetShow a = Robolectric.buildActivity(SetShow.class).setup().get();
        CheckBox box = a.findViewById(R.id.show_second_hand);
        assertFalse(box.isChecked());
        box.performClick();
        assertTrue(a.clock.settings.showSecondHand);
        a.findViewById(R.id.ok).performClick();
        assertTrue(prefs.getBoolean("show_second_hand", false));
        assertTrue(a.isFinishing());
    }
}
