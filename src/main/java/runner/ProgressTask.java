package runner;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.gartavo.WidgetUtils;

import style_7.skinanalogclock_7.SetImage;

/**
 * Worker-thread save of SetImage's picked image as the app's back image ("" removes it); then, on
 * the UI thread, closes the dialog, changes "image_update" and finishes the screen.
 */
public final class ProgressTask implements Runnable {
    public final SetImage activity;
    public final ProgressDialog dialog;

    /** kind is 13, the only kind. */
    public ProgressTask(SetImage activity, int kind, ProgressDialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void run() {
        String skinName = activity.clock.settings.skinName;
        File file = WidgetUtils.getBackImageFile(activity);
        if (skinName.length() == 0) {
            file.delete();
        } else {
            // An image that cannot be read leaves the saved one as it is.
            Bitmap bitmap = WidgetUtils.loadBitmap(activity, skinName);
            if (bitmap != null) {
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                }
                bitmap.recycle();
            }
        }
        activity.runOnUiThread(() -> {
            dialog.dismiss();
            // A new value every time, so listeners of the key always fire.
            PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("image_update", System.currentTimeMillis()).apply();
            activity.finish();
        });
    }
}
