/*
 * Checks the skin picker: twenty radio buttons whose backgrounds match drawables clock0 to clock19
 * by centre pixel, with the stored back_index pre-checked. A click changes the preview settings at
 * once. OK stores the index and broadcasts a widget update carrying the ids of bound widgets.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.widget.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetSkinTest {
    @Test
    public void showsTwentySkinsPicksOneAndStoresItOnOk() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        prefs.edit().putInt("back_index", 4).commit();
        // Binding widget id 9 to the provider gives the update broadcast an id to carry; the test
        // expects exactly {9}.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(9, new ComponentName(app, AppWidgetProviderStandard.class));
        SetSkin a = Robolectric.buildActivity(SetSkin.class).setup().get();
        RadioGroup group = a.findViewById(R.id.rg);
        assertEquals(20, group.getChildCount());
        for (int i = 0; i < 20; i++) {
            RadioButton b = (RadioButton) group.getChildAt(i);
            int res = a.getResources().getIdentifier("clock" + i, "drawable", a.getPackageName());
            // Centre pixels are compared through ViewClockTest helpers, a cheap check that each
            // button shows its own drawable.
            assertEquals(ViewClockTest.skin(res), ViewClockTest.centre(((BitmapDrawable) b.getBackground()).getBitmap()));
            assertEquals(i == 4, b.isChecked());
        }
        group.getChildAt(7).performClick();
        assertEquals(7, a.clock.settings.backIndex);

        // Clearing earlier broadcasts makes index 0 the one sent by OK.
        shadowOf(app).clearBroadcastIntents();
        a.findViewById(R.id.ok).performClick();
        assertEquals(7, prefs.getInt("back_index", 0));
        assertArrayEquals(new int[] {9}, shadowOf(app).getBroadcastIntents().get(0).getIntArrayExtra("appWidgetIds"));
        assertTrue(a.isFinishing());
    }
}
