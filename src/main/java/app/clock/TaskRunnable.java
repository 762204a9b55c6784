/*
 * Runs one of several small jobs on the UI or a handler thread, chosen by `kind` and acting on
 * `target`. The jobs include restarting a drawable animation, driving a fling auto-scroll,
 * settling drag and pager state, hiding views, finishing a transition, and expiring a stored
 * app-set ID. Several clock jobs (the settings screen, dream, overlay, GL engine and surface
 * engine) reschedule themselves. Each removes its pending callback and then posts itself again for
 * the next whole second, so one refresh loop runs per owner.
 */
package app.clock;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.Calendar;

import app.gartavo.BaseSettingsActivity;
import app.gartavo.ClockRenderer;
import app.gartavo.ClockSurfaceEngine;
import app.gartavo.GartaVoEngine;
import app.gartavo.WidgetUtils;

import appset.AppSetIdStore;

import autoscroll.FlingScroller;
import autoscroll.FlingState;

import util.ClockHelper;

import draghelper.DragHelper;

import loader.Transition;

import pager.SwipePager;

import style_7.skinanalogclock_7.ApplicationMy;
import style_7.skinanalogclock_7.DreamServiceMy;
import style_7.skinanalogclock_7.ServiceTopmost;

public final class TaskRunnable implements Runnable {
    /**
     * Selects the case in run(); any value not matched, including 7, falls to the surface-engine
     * default.
     */
    public final int kind;
    /**
     * Cast to the type the chosen case expects; a mismatched object fails with ClassCastException
     * when run() executes.
     */
    public final Object target;

    public TaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public TaskRunnable(AppSetIdStore store) {
        // Kind is fixed at 10, the app-set-ID expiry check.
        this.kind = 10;
        this.target = store;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                AnimatedDrawable ad = (AnimatedDrawable) this.target;
                ad.setAnimating(true);
                ad.invalidateSelf();
                return;
            case 1:
                FlingState state = (FlingState) this.target;
                // A fling that has been stopped ignores any frame callback still queued.
                if (!state.running) return;
                // On the first frame after a start, the scroller's clock is reset so that lastTime
                // is non-zero before any delta is computed.
                if (state.started) {
                    state.started = false;
                    FlingScroller startScroller = state.scroller;
                    long startTime = startScroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                    startScroller.finishTime = -1L;
                    startScroller.lastTime = startTime;
                    startScroller.stopValue = 0.5f;
                }
                FlingScroller scroller = state.scroller;
                // The fling counts as finished only once a finish time is set and a further
                // `duration` milliseconds have passed beyond it.
                boolean finished = (scroller.finishTime > 0L)
                        && (AnimationUtils.currentAnimationTimeMillis() > scroller.finishTime + (long) scroller.duration);
                if (!finished && state.canContinue()) {
                    // A pending touch is cancelled once, through a synthetic ACTION_CANCEL sent to
                    // the view, so the view drops its own gesture while the list scrolls.
                    if (state.touchPending) {
                        state.touchPending = false;
                        long now = android.os.SystemClock.uptimeMillis();
                        MotionEvent e = MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 0f, 0f, 0);
                        state.view.onTouchEvent(e);
                        e.recycle();
                    }
                    // Reached only if the start branch never set lastTime.
                    if (scroller.lastTime == 0L) {
                        throw new RuntimeException("Cannot compute scroll delta before calling start()");
                    }
                    long currentTime = AnimationUtils.currentAnimationTimeMillis();
                    float value = scroller.getValueAt(currentTime);
                    long elapsed = currentTime - scroller.lastTime;
                    scroller.lastTime = currentTime;
                    // Scale the velocity by the ramp curve 4v - 4v^2.
                    int delta = (int) (elapsed * (value * 4.0f - 4.0f * value * value) * scroller.factor);
                    // The delta is truncated toward zero. For example, with elapsed 16, value 0.5
                    // (curve 1.0) and factor 2, the list scrolls by 32; at value 0 or 1 the curve
                    // is 0 and nothing moves.
                    state.list.scrollListBy(delta);
                    // The job reposts itself every animation frame until the fling finishes or
                    // canContinue() returns false, and then `running` is cleared.
                    state.view.postOnAnimation(this);
                    return;
                }
                state.running = false;
                return;
            case 2:
                ((DragHelper) this.target).setDragState(0);
                return;
            case 3:
                return;
            case 4:
                ((androidx.fragment.app.e_2) this.target).j1();
                throw null;
            case 5:
                throw null;
            case 6:
                // Views are hidden from last to first; a null list does nothing.
                ArrayList outgoing = (ArrayList) this.target;
                if (outgoing != null) {
                    for (int i = outgoing.size() - 1; i >= 0; i--) {
                        ((View) outgoing.get(i)).setVisibility(View.INVISIBLE);
                    }
                }
                return;
            case 8:
                Transition task = (Transition) this.target;
                task.finish();
                return;
            case 9:
                SwipePager viewPager = (SwipePager) this.target;
                // The scroll state is reset to idle before populate() is called.
                viewPager.setScrollState(0);
                viewPager.populate();
                return;
            case 10:
                AppSetIdStore store = (AppSetIdStore) this.target;
                // The default of -1 means no use time was ever stored, so expiry stays -1 and
                // nothing is cleared.
                long lastUsed = store.context.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).getLong("app_set_id_last_used_time", -1L);
                long expiry;
                if (lastUsed != -1L) {
                    expiry = lastUsed + 33696000000L;
                } else {
                    expiry = -1L;
                }
                // Clear the stored ID once it has gone unused past the expiry period.
                if (expiry != -1L && System.currentTimeMillis() > expiry) {
                    Context storeContext = store.context;
                    // The ID and its timestamp are removed by two separate commits, so one can
                    // succeed while the other fails; each failure is logged on its own.
                    if (!storeContext.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().remove("app_set_id").commit()) {
                        Log.e("AppSet", "Failed to clear app set ID generated for App " + storeContext.getPackageName());
                    }
                    if (!storeContext.getSharedPreferences("app_set_id_storage", Context.MODE_PRIVATE).edit().remove("app_set_id_last_used_time")
                            .commit()) {
                        Log.e("AppSet", "Failed to clear app set ID last used time for App " + storeContext.getPackageName());
                    }
                }
                return;
            case 11:
                BaseSettingsActivity activity = (BaseSettingsActivity) this.target;
                // Removing the pending refresh first keeps a single refresh in the queue even if
                // this job runs early.
                activity.handler.removeCallbacks(activity.refreshTask);
                ClockHelper.applySettings(activity.clock.settings);
                int millis = Calendar.getInstance().get(Calendar.MILLISECOND);
                // The delay lands the next tick on the next whole second; at 350 ms past the
                // second it waits 650 ms.
                activity.handler.postDelayed(activity.refreshTask, 1000 - millis);
                // The clock redraws every second while the second hand shows, on the first draw
                // (lastMinute is -1), or when the minute has changed.
                if (activity.clock.settings.showSecondHand || activity.clock.renderer.lastMinute == -1
                        || Calendar.getInstance().get(Calendar.MINUTE) != activity.clock.renderer.lastMinute) {
                    activity.clock.invalidate();
                }
                return;
            case 12:
                Context app = (ApplicationMy) this.target;
                // Pin support (API 26 and up) is cached in a static field before every widget is updated.
                ApplicationMy.pinWidgetSupported = Build.VERSION.SDK_INT >= 26 && AppWidgetManager.getInstance(app).isRequestPinAppWidgetSupported();
                // The cached pin flag is set first, so widget updates read the current value.
                WidgetUtils.updateWidgets(app.getApplicationContext(), 0);
                return;
            case 13:
                DreamServiceMy dream = (DreamServiceMy) this.target;
                dream.handler.removeCallbacks(dream.refreshTask);
                dream.handler.postDelayed(dream.refreshTask, 1000 - Calendar.getInstance().get(Calendar.MILLISECOND));
                if (dream.clockView.settings.showSecondHand || dream.clockView.renderer.lastMinute == -1
                        || Calendar.getInstance().get(Calendar.MINUTE) != dream.clockView.renderer.lastMinute) {
                    // update() runs before invalidate() and only when a redraw is due, using the
                    // same second-hand, first-draw and minute test as the settings screen.
                    dream.update();
                    dream.clockView.invalidate();
                }
                return;
            case 14:
                ServiceTopmost topmost = (ServiceTopmost) this.target;
                topmost.handler.removeCallbacks(topmost.doTask);
                ClockHelper.applySettings(topmost.view.settings);
                int topmostMillis = Calendar.getInstance().get(Calendar.MILLISECOND);
                // This uses the same whole-second alignment as the other clock loops.
                topmost.handler.postDelayed(topmost.doTask, 1000 - topmostMillis);
                if (topmost.view.settings.showSecondHand || topmost.view.renderer.lastMinute == -1
                        || Calendar.getInstance().get(Calendar.MINUTE) != topmost.view.renderer.lastMinute) {
                    topmost.view.invalidate();
                }
                return;
            case 15:
                ClockHelper.refresh();
                return;
            case 16:
                GartaVoEngine glEngine = (GartaVoEngine) this.target;
                Handler glHandler = glEngine.handler;
                TaskRunnable glTask = glEngine.refreshTask;
                glHandler.removeCallbacks(glTask);
                // The loop is only re-armed while the engine is visible; once hidden,
                // removeCallbacks leaves nothing queued and ticks stop.
                if (glEngine.isVisible()) {
                    ClockHelper.applySettings(glEngine.settings);
                    glEngine.glView.requestRender();
                    glHandler.postDelayed(glTask, 1000 - Calendar.getInstance().get(Calendar.MILLISECOND));
                }
                return;
            default:
                ClockSurfaceEngine engine = (ClockSurfaceEngine) this.target;
                // The engine's monitor is held for the whole tick, from applying the size through
                // drawing to posting the next tick.
                synchronized (engine) {
                    // Apply a pending surface size change.
                    Point current = engine.currentSize;
                    Point pending = engine.pendingSize;
                    if (current.x != pending.x || current.y != pending.y) {
                        current.x = pending.x;
                        current.y = pending.y;
                        // Bitmaps and the background are rebuilt only for a non-zero size; a zero
                        // size is recorded but not drawn.
                        if (current.x > 0 && current.y > 0) {
                            engine.renderer.ensureBitmaps(current.x, current.y);
                            engine.renderer.loadBackground(engine.context.getApplicationContext(), engine.settings);
                            engine.updateBackground();
                        }
                    }
                    // While the size is zero, drawing is skipped but the next tick is still
                    // scheduled below.
                    if (current.x > 0 && current.y > 0) {
                        if (engine.backgroundDirty) {
                            engine.backgroundDirty = false;
                            engine.updateBackground();
                        }
                        if (engine.settingsDirty) {
                            engine.settingsDirty = false;
                            engine.renderer.loadBackground(engine.context.getApplicationContext(), engine.settings);
                        }
                        Calendar now = Calendar.getInstance();
                        int minute = now.get(Calendar.MINUTE);
                        ClockRenderer renderer = engine.renderer;
                        // Redraw on a new minute, or on a new second when seconds are shown.
                        boolean redraw = true;
                        // A new minute also redraws the face through drawFace.
                        if (minute != renderer.lastMinute) {
                            renderer.drawFace(engine.renderer.faceBitmap, engine.settings);
                        } else if (!engine.settings.showSecondHand || now.get(Calendar.SECOND) == engine.renderer.lastSecond) {
                            redraw = false;
                        }
                        if (redraw) {
                            ClockHelper.applySettings(engine.settings);
                            // These are stored before renderFrame(), so the next tick compares against
                            // this frame. Both values come from the same Calendar.
                            engine.renderer.lastMinute = now.get(Calendar.MINUTE);
                            engine.renderer.lastSecond = now.get(Calendar.SECOND);
                            Bitmap frame = engine.renderer.renderFrame(engine.settings);
                            SurfaceHolder surfaceHolder = engine.getSurfaceHolder();
                            if (surfaceHolder != null) {
                                Canvas canvas;
                                // A hardware-accelerated canvas is used on API 26 and up, and a
                                // software canvas below that.
                                if (Build.VERSION.SDK_INT >= 26) {
                                    canvas = surfaceHolder.lockHardwareCanvas();
                                } else {
                                    canvas = surfaceHolder.lockCanvas();
                                }
                                // lockCanvas returns null when the surface cannot be locked, and
                                // that frame is then skipped.
                                if (canvas != null) {
                                    // The fill colour, the optional background bitmap and then the
                                    // centred clock frame are drawn in that order, so each covers
                                    // the one before.
                                    canvas.drawColor(engine.settings.backgroundColor);
                                    Bitmap background = engine.background;
                                    if (background != null) {
                                        canvas.drawBitmap(background, 0.0f, 0.0f, null);
                                    }
                                    ClockRenderer.drawCentered(canvas, engine.settings, frame);
                                    surfaceHolder.unlockCanvasAndPost(canvas);
                                }
                            }
                        }
                    }
                    // Any queued tick is dropped before one new tick is posted, which keeps a
                    // single loop per engine.
                    engine.handler.removeCallbacks(engine.refreshTask);
                    if (engine.isVisible()) {
                        engine.handler.postDelayed(engine.refreshTask, 1000 - Calendar.getInstance().get(Calendar.MILLISECOND));
                    }
                }
                return;
        }
    }
}
