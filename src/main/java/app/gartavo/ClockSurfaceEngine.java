package app.gartavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import app.clock.TaskRunnable;

/** Canvas live wallpaper engine; TaskRunnable's default case draws each tick while visible. */
public final class ClockSurfaceEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
    public final Context context;
    public final ClockSettings settings = new ClockSettings();
    public final ClockRenderer renderer = new ClockRenderer();
    public final Handler handler = new Handler();
    public final TaskRunnable refreshTask = new TaskRunnable(7, this);
    /** The size drawn for, and the size the surface last reported (applied by the next tick). */
    public final Point currentSize = new Point(), pendingSize = new Point();
    public boolean backgroundDirty, settingsDirty;
    /** The back image fitted to currentSize, or null when there is none. */
    public Bitmap background;

    public ClockSurfaceEngine(WallpaperService service) {
        // An inner-class engine must be created through its service instance.
        service.super();
        context = service;
    }

    @Override
    public void onCreate(SurfaceHolder surfaceHolder) {
        super.onCreate(surfaceHolder);
        settings.load(context, true);
        PreferenceManager.getDefaultSharedPreferences(context).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        PreferenceManager.getDefaultSharedPreferences(context).unregisterOnSharedPreferenceChangeListener(this);
        handler.removeCallbacks(refreshTask);
        super.onDestroy();
    }

    @Override
    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        super.onSurfaceChanged(holder, format, width, height);
        synchronized (this) {
            pendingSize.set(width, height);
            // A new surface holds nothing yet: no real minute is -1, so the next tick draws.
            renderer.lastMinute = -1;
        }
        handler.post(refreshTask);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            synchronized (this) {
                renderer.lastMinute = -1;
            }
            handler.post(refreshTask);
        } else {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public synchronized void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
        // Reloaded for every key, since the background colour (color_back) is a setting too.
        settings.load(context, true);
        if ("image_update".equals(key) || "color_back".equals(key))
            backgroundDirty = true;
        else
            settingsDirty = true;
        renderer.lastMinute = -1;
    }

    /** Fits the back image to the surface: scaled to cover it, centred, the overflow cropped. */
    public void updateBackground() {
        Bitmap image = WidgetUtils.loadBitmap(context, null);
        if (image == null) {
            background = null;
            return;
        }
        int w = currentSize.x, h = currentSize.y;
        float scale = Math.max((float) w / image.getWidth(), (float) h / image.getHeight());
        float iw = image.getWidth() * scale, ih = image.getHeight() * scale;
        background = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        new Canvas(background).drawBitmap(image, null, new RectF((w - iw) / 2, (h - ih) / 2, (w + iw) / 2, (h + ih) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        image.recycle();
    }
}
