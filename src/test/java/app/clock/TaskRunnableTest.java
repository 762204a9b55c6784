/*
 * Robolectric tests that run TaskRunnable of kind 1, kind 6 and the AppSetIdStore form against
 * stub views and real shared preferences, checking exactly what each run changes.
 */
package app.clock;

import static org.junit.Assert.*;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appset.AppSetIdStore;
import autoscroll.FlingScroller;
import autoscroll.FlingState;

@RunWith(RobolectricTestRunner.class)
public class TaskRunnableTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void kind1ScrollsByTheRampEachFrameUntilFinishedOrAtTheEnd() {
        List<Integer> scrolled = new ArrayList<>(), touches = new ArrayList<>();
        List<Runnable> frames = new ArrayList<>();
        boolean[] more = {true};
        FlingState s = new FlingState();
        // touchPending is set, so exactly one ACTION_CANCEL is expected to reach the view.
        s.running = s.started = s.touchPending = true;
        s.scroller = new FlingScroller();
        s.scroller.duration = 32;
        s.scroller.factor = 10;
        // The view records touch actions and collects posted frames instead of scheduling them, so
        // the test runs each frame by hand.
        s.view = new View(context) {
            @Override public boolean onTouchEvent(MotionEvent e) { touches.add(e.getAction()); return true; }
            @Override public void postOnAnimation(Runnable r) { frames.add(r); }
        };
        // The list records each scroll amount and reports whether it can scroll from more[0].
        s.list = new ListView(context) {
            @Override public void scrollListBy(int y) { scrolled.add(y); }
            @Override public boolean canScrollList(int direction) { return more[0]; }
        };
        TaskRunnable task = new TaskRunnable(1, s);
        task.run();                                    // first frame: stamps the times, nothing elapsed
        assertEquals(AnimationUtils.currentAnimationTimeMillis(), s.scroller.startTime);
        assertEquals(-1L, s.scroller.finishTime);
        SystemClock.sleep(16);
        task.run();
        assertEquals(List.of(0, 120), scrolled);       // 16 ms x (4*0.25 - 4*0.25^2) x 10
        assertEquals(List.of(MotionEvent.ACTION_CANCEL), touches);
        // Each of the two scrolling runs posted the task again for the next frame.
        assertEquals(List.of(task, task), frames);

        more[0] = false;                               // the list is at its end
        task.run();
        assertFalse(s.running);
        task.run();                                    // no longer running: nothing
        s.running = true;
        s.scroller.finishTime = 1;                     // finished long ago
        more[0] = true;
        task.run();
        assertFalse(s.running);
        // Neither stopping run scrolled or posted another frame, so both lists still hold two
        // entries.
        assertEquals(2, scrolled.size());
        assertEquals(2, frames.size());
    }

    @Test
    public void kind6HidesTheListedViewsLastToFirst() {
        List<View> order = new ArrayList<>();
        ArrayList<View> views = new ArrayList<>();
        // Two views, so the order check can tell last-to-first from first-to-last.
        for (int i = 0; i < 2; i++)
            views.add(new View(context) {
                @Override public void setVisibility(int v) { super.setVisibility(v); order.add(this); }
            });
        new TaskRunnable(6, views).run();
        assertEquals(List.of(views.get(1), views.get(0)), order);
        // Hidden means INVISIBLE, not GONE, so the views keep their layout space.
        assertEquals(View.INVISIBLE, views.get(0).getVisibility());
        new TaskRunnable(6, null).run();               // a null list does nothing
    }

    @Test
    public void kind10ClearsTheAppSetIdOnlyAfter390DaysUnused() {
        // The same preferences file the store uses, so the test can seed and inspect it directly.
        SharedPreferences p = context.getSharedPreferences("app_set_id_storage", 0);
        // 390 days is 33,696,000,000 ms; the 390L keeps the product in long, past the int range.
        long limit = System.currentTimeMillis() - 390L * 24 * 60 * 60 * 1000;
        p.edit().putString("app_set_id", "id").commit();
        new TaskRunnable(new AppSetIdStore(context)).run();   // no recorded use
        assertTrue(p.contains("app_set_id"));
        p.edit().putLong("app_set_id_last_used_time", limit + 60000).commit();
        new TaskRunnable(new AppSetIdStore(context)).run();   // a minute inside 390 days
        assertTrue(p.contains("app_set_id"));
        p.edit().putLong("app_set_id_last_used_time", limit - 1000).commit();
        new TaskRunnable(new AppSetIdStore(context)).run();   // a second past
        // Clearing removes both the id and its last-used stamp.
        assertFalse(p.contains("app_set_id"));
        assertFalse(p.contains("app_set_id_last_used_time"));
    }
}
