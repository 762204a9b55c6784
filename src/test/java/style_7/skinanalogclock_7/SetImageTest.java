/*
 * Drives the image settings screen in Robolectric: a picked PNG appears in the preview, OK writes
 * it to the widget back-image file, and Reset plus OK deletes that file. A cancelled pick followed
 * by OK does nothing. Helpers start the activity, read the preview bitmap, and press Select to
 * catch the start-for-result intent. They also press OK and pump the main looper until the
 * activity finishes. The "image_update" preference is taken as the sign that a save completed.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import app.gartavo.WidgetUtils;

import java.io.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetImageTest {
    /**
     * Same default preference store the activity writes to, so the test can check what OK saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private static SetImage start() {
        return Robolectric.buildActivity(SetImage.class).setup().get();
    }

    private static Bitmap shown(SetImage a) {
        // After Reset the test expects null here, so the preview must still hold a BitmapDrawable
        // whose bitmap is null; otherwise this cast chain would throw.
        return ((BitmapDrawable) ((ImageView) a.findViewById(R.id.iv_back)).getDrawable()).getBitmap();
    }

    private static Intent select(SetImage a) {
        a.findViewById(R.id.select).performClick();
        // The intent Select started is returned so that receiveResult can answer that exact
        // request.
        return shadowOf(a).getNextStartedActivityForResult().intent;
    }

    private void okAndWait(SetImage a) throws InterruptedException {
        // Removing the key first means the later contains check proves that this OK press wrote
        // it, not an earlier run.
        prefs.edit().remove("image_update").commit();
        a.findViewById(R.id.ok).performClick();
        // The save may complete later, so this polls up to 500 rounds of 10 ms (5 s), idling the
        // main looper each round so posted completions run.
        for (int i = 0; i < 500 && !a.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(a.isFinishing());
        assertTrue(prefs.contains("image_update"));
    }

    @Test
    public void selectedImageIsSavedAndResetRemovesIt() throws Exception {
        SetImage a = start();
        // An 8×8 PNG in the cache dir serves as the picked image, handed back as a file Uri.
        File png = new File(a.getCacheDir(), "pick.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(select(a), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        assertNotNull(shown(a));
        okAndWait(a);
        File back = WidgetUtils.getBackImageFile(a);
        assertTrue(back.exists());

        // A fresh activity reloads from the saved file; a width of 8 shows that the stored image
        // is the picked one.
        a = start();
        assertEquals(8, shown(a).getWidth());
        a.findViewById(R.id.reset).performClick();
        assertNull(shown(a));
        okAndWait(a);
        assertFalse(back.exists());
    }

    @Test
    public void cancelledPickThenOkChangesNothing() {
        SetImage a = start();
        // A cancelled result carries no data; skinName stays null, and OK then shows no dialog,
        // does not finish and stores nothing.
        shadowOf(a).receiveResult(select(a), Activity.RESULT_CANCELED, null);
        assertNull(a.clock.settings.skinName);
        a.findViewById(R.id.ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(a.isFinishing());
        assertFalse(prefs.contains("image_update"));
    }
}
