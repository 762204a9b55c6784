/*
 * Opens SetAlignSize with a stored size of 60 and offsets 30 and -20, moves the seek bar, presses
 * both centring buttons and OK, then checks the stored values and that the activity finishes.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class SetAlignSizeTest {
    @Test
    public void seekBarSetsSizeCentreButtonsZeroOffsetsAndOkStoresThem() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        prefs.edit().putInt("size", 60).putInt("dx", 30).putInt("dy", -20).commit();
        SetAlignSize a = Robolectric.buildActivity(SetAlignSize.class).setup().get();
        // Size 60 shows as progress 40 and progress 50 gives size 70; both points fit size =
        // progress + 20.
        assertEquals(40, a.seekBar.getProgress());
        a.seekBar.setProgress(50);
        assertEquals(70, a.clock.settings.size);
        // Each centring button zeroes one offset, so offsetY stays -20 until center_vertical is
        // pressed.
        a.findViewById(R.id.center_horizontal).performClick();
        assertEquals(-20, a.clock.settings.offsetY);
        a.findViewById(R.id.center_vertical).performClick();
        // OK must store the size and both zeroed offsets, then finish.
        a.findViewById(R.id.ok).performClick();
        assertEquals(70, prefs.getInt("size", 0));
        assertEquals(0, prefs.getInt("dx", 1));
        assertEquals(0, prefs.getInt("dy", 1));
        assertTrue(a.isFinishing());
    }
}
