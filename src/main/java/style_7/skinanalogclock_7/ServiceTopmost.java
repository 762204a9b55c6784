/*
 * Runs a clock view in an overlay window drawn over other apps, as a foreground service from API
 * 26. start turns the topmost_on preference into starting or stopping the service. onCreate builds
 * the window from ClockSettings, attaches a ViewClock with drag, gesture and double-tap handlers,
 * registers a broadcast receiver and posts doTask; onDestroy undoes these and saves the position.
 * Preference changes arrive through onSharedPreferenceChanged. The static running flag keeps start
 * from launching a second copy.
 */
package style_7.skinanalogclock_7;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.WindowManager;

import compat.ApiCompat;

import app.gartavo.ClockRenderer;
import app.gartavo.ClockSettings;
import app.gartavo.DoubleTapHandler;
import app.gartavo.DragTouchListener;
import app.gartavo.GestureHandler;

import foreground.ForegroundHelper;

import receiver.ScreenReceiver;

import app.clock.TaskRunnable;

public class ServiceTopmost extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Set true in onCreate and false in onDestroy; start checks it, so a start request while the
     * service lives does nothing.
     */
    public static boolean running = false;
    public final Handler handler = new Handler();
    public Notification.Builder builder;
    public GestureDetector gestureDetector;
    public int x;
    public int y;
    public WindowManager win;
    public WindowManager.LayoutParams layoutParams;
    public ViewClock view;
    public final ScreenReceiver timeReceiver = new ScreenReceiver(4, this);
    public int w;
    public int h;
    public final TaskRunnable doTask = new TaskRunnable(14, this);

    /**
     * When topmost_on is false the service is stopped. When it is true and the service is not
     * running, it starts only on API 22 or lower or with overlay permission granted; otherwise
     * topmost_on is switched back to false. From API 26 the start goes through the
     * foreground-service path.
     */
    public static void start(Context context) {
        if (PreferenceManager.getDefaultSharedPreferences(context).getBoolean("topmost_on", false)) {
            if (!running)
                if (Build.VERSION.SDK_INT <= 22 || Settings.canDrawOverlays(context)) {
                    Intent intent = new Intent(context, ServiceTopmost.class);
                    if (Build.VERSION.SDK_INT >= 26)
                        ApiCompat.startForegroundServiceCompat(context, intent);
                    else
                        context.startService(intent);
                } else
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("topmost_on", false).apply();
        } else
            context.stopService(new Intent(context, ServiceTopmost.class));
    }

    /**
     * Clamps the window's top-left corner so the window fits inside w by h. The max with zero runs
     * first and the min second, so a window wider than the screen ends at a negative x rather than
     * zero. Example: w 1080, width 200 and x 950 give min(880, 950) = 880.
     */
    public final void ensureOnScreen() {
        this.layoutParams.x = Math.max(0, this.layoutParams.x);
        this.layoutParams.y = Math.max(0, this.layoutParams.y);
        this.layoutParams.x = Math.min(this.w - this.layoutParams.width, this.layoutParams.x);
        this.layoutParams.y = Math.min(this.h - this.layoutParams.height, this.layoutParams.y);
    }

    @Override
    public final void onCreate() {
        super.onCreate();

        ServiceTopmost.running = true;
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);

        // From API 26 a channel is created, the notification is built on it and the service is
        // promoted to the foreground: API 34 and up through
        // ForegroundHelper.startForegroundSafely, earlier levels through startForeground with id
        // 5. Below 26 the builder is made but no foreground call happens.
        NotificationManager n;
        if (Build.VERSION.SDK_INT >= 26) {
            ApiCompat.prepareChannels();
            NotificationChannel channel = ApiCompat.createChannel(getString(R.string.topmost_clock));
            n = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            n.createNotificationChannel(channel);
            builder = ApiCompat.createBuilder(this);
        } else
            builder = new Notification.Builder(this);
        builder.setContentText(getString(R.string.topmost_clock));

        if (Build.VERSION.SDK_INT >= 26) {
            Notification notification = builder.build();
            if (Build.VERSION.SDK_INT >= 34)
                ForegroundHelper.startForegroundSafely(this, notification);
            else
                startForeground(5, notification);
        }

        // Overlay window type: application overlay on newer systems, system alert before
        this.layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        this.win = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);

        this.h = this.win.getDefaultDisplay().getHeight();
        this.w = this.win.getDefaultDisplay().getWidth();

        ClockSettings settings = new ClockSettings();
        settings.load(this, false);
        this.layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.layoutParams.x = settings.topmostX;
        this.layoutParams.y = settings.topmostY;
        // The stored size is in dp; for example 64 dp on a 2.0-density display gives 128 px, used
        // for both width and height so the window is square.
        int sizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, settings.topmostSize, this.getResources().getDisplayMetrics()));
        this.layoutParams.width = sizePx;
        this.layoutParams.height = sizePx;
        // An x of -1 places the window against the right edge: w 1080 and size 128 give x 952.
        if (this.layoutParams.x == -1)
            this.layoutParams.x = this.w - sizePx;

        this.ensureOnScreen();

        this.view = new ViewClock(this);
        ClockSettings viewSettings = new ClockSettings();
        this.view.settings = viewSettings;
        this.view.preview = false;
        this.view.renderer = new ClockRenderer();
        // The view gets its own ClockSettings instance, loaded with preview false, and its size is
        // forced to 100 after the load.
        viewSettings.load(this, this.view.preview);
        this.view.settings.size = 100;
        this.win.addView(this.view, this.layoutParams);
        this.view.setOnTouchListener(new DragTouchListener(this));
        // The receiver gets screen on/off, time, time zone and configuration changes; from API 34
        // registration goes through ApiCompat.registerReceiverCompat.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        if (Build.VERSION.SDK_INT >= 34) {
            ApiCompat.registerReceiverCompat(this, this.timeReceiver, filter);
        } else {
            registerReceiver(this.timeReceiver, filter);
        }
        this.gestureDetector = new GestureDetector(this.getApplicationContext(), new GestureHandler(1, this));
        this.gestureDetector.setOnDoubleTapListener(new DoubleTapHandler(1, this));
        // Posts doTask here; onDestroy removes pending posts of the same runnable from this
        // handler.
        this.handler.post(this.doTask);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();

        // Teardown order: flag, receiver, pending task and listener; then the position is saved
        // under topmost_x and topmost_y before the view leaves the window.
        ServiceTopmost.running = false;
        this.unregisterReceiver(this.timeReceiver);
        this.handler.removeCallbacks(this.doTask);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        preferences.unregisterOnSharedPreferenceChangeListener(this);

        preferences.edit().putInt("topmost_x", this.layoutParams.x).putInt("topmost_y", this.layoutParams.y).apply();
        if (this.win != null && this.view != null) {
            this.win.removeView(this.view);
        }
    }

    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // A size change only resizes the window: the new dp value, 64 when absent, is converted to
        // px, clamped on screen and applied with updateViewLayout. Any other key reloads the
        // view's settings, forces size 100 again and redraws.
        if (key.equals("topmost_size")) {
            int sizePx = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sharedPreferences.getInt("topmost_size", 64), this.getResources().getDisplayMetrics()));
            this.layoutParams.width = sizePx;
            this.layoutParams.height = sizePx;
            this.ensureOnScreen();
            this.win.updateViewLayout(this.view, this.layoutParams);
        } else {
            this.view.settings.load(this, false);
            this.view.settings.size = 100;
            // cachedWidth is reset on every non-size change. The background itself is reloaded
            // here only when back_index changed.
            this.view.renderer.cachedWidth = -1;
            if (key.equals("back_index"))
                this.view.renderer.loadBackground(getApplicationContext(), this.view.settings);
            this.view.invalidate();
        }
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }
}
