/*
 * Live wallpaper whose engine redraws the clock on the wallpaper surface through a main-thread
 * Handler. drawTask re-posts itself through scheduleDraw before drawing, so the loop runs once a
 * second while visible is true and stops when the engine is hidden, its surface is destroyed, or
 * the engine is destroyed. Each engine owns its own ClockSettings, loaded from the default
 * preferences in onCreate and reloaded by the listener. A surface size change feeds setDimensions
 * and refresh, then forces an immediate draw.
 */
package style_7.skinanalogclock_7pro;

import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;

public class MyWallpaperService extends WallpaperService {
    @Override
    public Engine onCreateEngine() {
        return new ClockEngine();
    }

    public class ClockEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener {
        private boolean visible = true;
        private final Handler handler = new Handler();
        ClockSettings settings = new ClockSettings();

        void drawFrame() {
            Calendar now = Calendar.getInstance();
            // The time is pushed into settings on every call, even when the check below skips
            // drawing.
            settings.updateTime(getApplicationContext(), now);
            // Redraw only when forced or when the minute has changed
            if (settings.needsRedraw || now.get(Calendar.MINUTE) != settings.lastMinute) {
                final SurfaceHolder holder = getSurfaceHolder();
                Canvas canvas = null;
                try {
                    // lockCanvas can return null when the surface is not ready; nothing is then
                    // drawn or posted. The finally block releases a locked canvas even if render
                    // throws.
                    canvas = holder.lockCanvas();
                    if (canvas != null)
                        ClockRenderer.render(canvas, settings, getApplicationContext());
                } finally {
                    if (canvas != null)
                        holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        protected void scheduleDraw() {
            // Removing any pending run before posting leaves at most one delayed drawTask after
            // each call, so posts from onVisibilityChanged and onSurfaceChanged collapse into a
            // single loop.
            handler.removeCallbacks(drawTask);
            if (visible) {
                handler.postDelayed(drawTask, 1000);
            }
        }

        private final Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                // Queuing the next run before drawing makes the one-second delay count from the
                // start of this run.
                scheduleDraw();
                drawFrame();
            }
        };

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // Touches are off by default for wallpapers; onTouchEvent needs them.
            setTouchEventsEnabled(true);
            if (ClockSettings.tts == null)
                ClockSettings.tts = new TextToSpeech(getApplicationContext(), this);
            // Uses the same default preference store that the activity listens to, so edits made
            // in the settings screen reach this engine too.
            settings.loadPreferences(PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this.getApplicationContext()));
            PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        }

        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(MyWallpaperService.this.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
            handler.removeCallbacks(drawTask);
            super.onDestroy();
        }

        @Override
        public void onInit(int i) {
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset,
                                     float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            settings.loadPreferences(sharedPreferences);
            // Unlike the activity, this listener does not zero dx and dy.
            if (key.equalsIgnoreCase("back_index") || key.equalsIgnoreCase("size")) {
                settings.refresh(getApplicationContext());
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            settings.setDimensions(width, height);
            settings.refresh(getApplicationContext());
            // With lastMinute set to -1, the immediate drawFrame passes the minute check and
            // paints the resized surface at once. scheduleDraw restarts the loop before that.
            settings.lastMinute = -1;
            scheduleDraw();
            drawFrame();
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            super.onSurfaceCreated(holder);
            this.visible = true;
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            // Once cleared, scheduleDraw stops re-posting until a new surface is created or the
            // wallpaper is shown again.
            this.visible = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            super.onTouchEvent(event);
            // Only the first contact counts as a tap; move and up events go to the base class
            // alone.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
                settings.onTap(getApplicationContext());
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            // Becoming visible posts an immediate draw. Hiding removes the pending task, and
            // visible=false stops any run already in progress from re-posting.
            this.visible = visible;
            if (visible) {
                handler.post(drawTask);
            } else {
                handler.removeCallbacks(drawTask);
            }
        }
    }
}
