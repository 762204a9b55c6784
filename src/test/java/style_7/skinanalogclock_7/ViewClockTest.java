/*
 * For each of six settings screens, verifies the preview ViewClock sits inside R.id.preview and
 * draws the saved skin and hand colour. It checks that the clock turns dirty after a one-second
 * tick and shows edits made between beginEdit and endEdit. Pausing must remove the refresh task.
 * centre and skin compare images by their centre pixel and are reused by SetSkinTest.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.*;
import android.os.Looper;
import android.preference.PreferenceManager;

import app.gartavo.BaseSettingsActivity;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewClockTest {
    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    static int skin(int i) {
        // Decodes the drawable resource with this id and returns its centre pixel.
        return centre(BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), i));
    }

    @Test
    public void everySetScreenTicksItsPreviewWithSavedSettingsAndShowsEdits() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("back_index", 3).putInt("color_hands", 0x123456).putBoolean("show_second_hand", true).commit();
        // An off-screen 400×400 canvas gives draw a target; drawing builds the renderer bitmaps
        // checked below.
        Canvas canvas = new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        for (Class<? extends BaseSettingsActivity> c : Arrays.asList(SetSkin.class, SetColor.class,
                SetImage.class, SetShow.class, SetAlignSize.class, SetTimeToSpeech.class)) {
            ActivityController<? extends BaseSettingsActivity> ctl = Robolectric.buildActivity(c).setup();
            BaseSettingsActivity a = ctl.get();
            ViewClock clock = a.clock;
            assertSame(a.findViewById(R.id.preview), clock.getParent());
            clock.draw(canvas);
            assertEquals(skin(R.drawable.clock3), centre(clock.renderer.backgroundBitmap));
            assertEquals(0xFF123456, centre(clock.renderer.faceBitmap));
            // Drawing clears the dirty flag; one simulated second lets the refresh task run and
            // set it again.
            assertFalse(clock.isDirty());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue(clock.isDirty());

            a.beginEdit();
            clock.settings.backIndex = 5;
            clock.settings.handsColor = 0xFF00FF00;
            // endEdit reloads the background at once, checked before any draw, while the new hand
            // colour appears only after the next draw.
            a.endEdit();
            assertEquals(skin(R.drawable.clock5), centre(clock.renderer.backgroundBitmap));
            clock.draw(canvas);
            assertEquals(0xFF00FF00, centre(clock.renderer.faceBitmap));
            ctl.pause();
            // After pause the refresh task is no longer queued on the handler.
            assertFalse(a.handler.hasCallbacks(a.refreshTask));
        }
    }
}
