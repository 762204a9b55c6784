package style_7.skinanalogclock_7;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import app.clock.TaskRunnable;
import util.ClockHelper;

public class ApplicationMy extends Application {
    /** Set by TaskRunnable kind 12: the launcher can pin widgets. */
    public static boolean pinWidgetSupported;
    /** The device runs live wallpapers (the hub hides its entry otherwise). */
    public static boolean liveWallpaperEnabled;

    @Override
    public void onCreate() {
        super.onCreate();
        liveWallpaperEnabled = getPackageManager().hasSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER);
        // Refreshes every widget once the start is done.
        new Handler(Looper.getMainLooper()).post(new TaskRunnable(12, this));
        // Started now, so the test item can speak right after the app starts.
        ClockHelper.startTts(this);
    }
}
