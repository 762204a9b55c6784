/*
 * Builds a full-screen ViewClock when attached, starts the kind 13 TaskRunnable when dreaming
 * begins and removes it when dreaming stops; update reloads the view's settings from preferences.
 */
package style_7.skinanalogclock_7;

import android.os.Handler;
import android.service.dreams.DreamService;

import app.clock.TaskRunnable;

/** Screensaver: the clock full screen, redrawn once a second while dreaming. */
public class DreamServiceMy extends DreamService {
    public final Handler handler = new Handler();
    public final TaskRunnable refreshTask = new TaskRunnable(13, this);
    public ViewClock clockView;

    /** Brings the settings up to date before a redraw. */
    public void update() {
        clockView.settings.load(this, true);
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        setFullscreen(true);
        // Not interactive, so a touch ends the dream instead of reaching the clock.
        setInteractive(false);
        clockView = new ViewClock(this);
        clockView.settings.load(this, true);
        setContentView(clockView);
    }

    @Override
    public void onDreamingStarted() {
        super.onDreamingStarted();
        handler.post(refreshTask);
    }

    @Override
    public void onDreamingStopped() {
        // Removed before super, so no queued tick runs once the dream has stopped.
        handler.removeCallbacks(refreshTask);
        super.onDreamingStopped();
    }
}
