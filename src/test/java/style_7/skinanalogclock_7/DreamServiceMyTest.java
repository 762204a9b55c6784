/*
 * Creates DreamServiceMy, hands it an activity's window and checks that its clock view fills the
 * content area full screen with the saved hand colour. It then starts dreaming, changes the
 * preference, advances the looper by one second and checks that the refresh re-read the settings
 * and invalidated the view. Stopping must leave no pending refresh task.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class DreamServiceMyTest {

    @Test
    public void dreamShowsTheSavedClockFullScreenAndRedrawsEachSecondUntilItStops() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The stored value has no alpha byte; the assertions expect 0xFF112233, so the settings
        // reader must make the colour opaque.
        prefs.edit().putInt("color_hands", 0x112233).commit();
        DreamServiceMy dream = Robolectric.buildService(DreamServiceMy.class).create().get();
        // As the system does: the dream gets its (DreamActivity's) window, then is attached to it.
        Window window = Robolectric.buildActivity(Activity.class).setup().get().getWindow();
        // Called through reflection, and before onAttachedToWindow, in the order the comment above
        // describes.
        ReflectionHelpers.callInstanceMethod(dream, "onWindowCreated", ClassParameter.from(Window.class, window));
        dream.onAttachedToWindow();
        assertSame(dream.clockView, ((ViewGroup) window.findViewById(android.R.id.content)).getChildAt(0));
        // FLAG_FULLSCREEN is one bit of the flags mask, so the result is non-zero only when the
        // dream set it.
        assertNotEquals(0, window.getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(0xFF112233, dream.clockView.settings.handsColor);

        dream.onDreamingStarted();
        // idle runs only work already due, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
        prefs.edit().putInt("color_hands", 0x445566).commit();
        // Clears the invalidation record so wasInvalidated below reflects only the one-second
        // tick.
        shadowOf(dream.clockView).clearWasInvalidated();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0xFF445566, dream.clockView.settings.handsColor); // update() before the redraw
        assertTrue(shadowOf(dream.clockView).wasInvalidated());

        dream.onDreamingStopped();
        // The handler must hold no pending refreshTask once dreaming stops, so no further redraws
        // happen.
        assertFalse(dream.handler.hasCallbacks(dream.refreshTask));
    }
}
