/*
 * Covers the floating clock overlay from two sides: SetTopmost, whose switch and size bar write
 * preferences and start or stop ServiceTopmost, and the service itself. The service adds a view to
 * the window manager, repeats a timed task, reacts to screen and timezone broadcasts and to
 * preference changes, and saves its position when destroyed. reset runs before each test to clear
 * the static running flag and grant overlay permission, so the tests do not depend on their order.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.SeekBar;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ServiceTopmostTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void reset() {
        // running is static, so it would otherwise carry over between tests.
        ServiceTopmost.running = false;
        ShadowSettings.setCanDrawOverlays(true);
    }

    private int px(int dp) {
        // Converts dp to pixels with rounding, giving the window sizes the service is expected to
        // compute.
        return Math.round(dp * app.getResources().getDisplayMetrics().density);
    }

    @Test
    public void switchStartsAndStopsServiceAndBarStoresSize() {
        pref.edit().putBoolean("topmost_on", true).commit();
        SetTopmost a = Robolectric.buildActivity(SetTopmost.class).setup().get();
        SeekBar bar = a.sizeControl;
        assertTrue(a.topmostSwitch.isChecked());
        assertTrue(bar.isEnabled());

        a.topmostSwitch.performClick();
        assertFalse(pref.getBoolean("topmost_on", true));
        // The shadow records stopService calls; the next one must name ServiceTopmost.
        assertEquals(ServiceTopmost.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // With the switch off, both the bar and its tv_size label must be disabled.
        assertFalse(bar.isEnabled() || a.findViewById(R.id.tv_size).isEnabled());

        a.topmostSwitch.performClick();
        assertTrue(pref.getBoolean("topmost_on", false));
        assertEquals(ServiceTopmost.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(bar.isEnabled() && a.findViewById(R.id.tv_size).isEnabled());

        bar.setProgress(10);
        // The stored size is not the raw progress: 10 on the bar must become 58.
        assertEquals(58, pref.getInt("topmost_size", 0));
    }

    @Test
    public void withoutPermissionSwitchGoesOffAndOpensPermissionScreenOrToast() {
        // Without permission, a click must leave the switch off, store off, start no service and
        // open the overlay permission screen for this package.
        ShadowSettings.setCanDrawOverlays(false);
        SetTopmost a = Robolectric.buildActivity(SetTopmost.class).setup().get();
        a.topmostSwitch.performClick();
        assertFalse(a.topmostSwitch.isChecked());
        assertFalse(pref.getBoolean("topmost_on", false));
        assertNull(shadowOf(app).getNextStartedService());
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, opened.getAction());
        assertEquals("package:" + app.getPackageName(), opened.getDataString());

        // checkActivities(true) makes startActivity throw when nothing resolves the intent, so
        // this click must fall back to the not_supported toast.
        shadowOf(app).checkActivities(true);
        a.topmostSwitch.performClick();
        assertEquals(app.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void overlayWindowTicksFollowsScreenAndPrefsAndSavesPosition() {
        // With x -1 and y 5000 stored, the window must sit at w − size and h − size, the
        // bottom-right corner, as the asserts below check.
        pref.edit().putInt("topmost_size", 100).putInt("topmost_x", -1).putInt("topmost_y", 5000).commit();
        ServiceController<ServiceTopmost> c = Robolectric.buildService(ServiceTopmost.class).create();
        ServiceTopmost s = c.get();
        // The shadow of the service's window manager lists the views added to it.
        ShadowWindowManagerImpl wm = Shadow.extract(s.win);
        assertTrue(wm.getViews().contains(s.view));
        assertNotNull(shadowOf(s).getLastForegroundNotification());
        assertEquals(px(100), s.layoutParams.width);
        assertEquals(s.w - px(100), s.layoutParams.x);
        assertEquals(s.h - px(100), s.layoutParams.y);

        // After two seconds doTask is still pending, so it keeps posting itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(s.handler.hasCallbacks(s.doTask));
        // SCREEN_OFF must stop the ticking and SCREEN_ON must start it again.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(s.handler.hasCallbacks(s.doTask));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(s.handler.hasCallbacks(s.doTask));
        // An arbitrary minute is stored; TIMEZONE_CHANGED must reset it to -1.
        s.view.renderer.lastMinute = 7;
        app.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, s.view.renderer.lastMinute);

        // Preference changes reach the live window: a new size resizes the layout, and back_index
        // reaches the view's settings.
        pref.edit().putInt("topmost_size", 60).commit();
        assertEquals(px(60), s.layoutParams.height);
        pref.edit().putInt("back_index", 3).commit();
        assertEquals(3, s.view.settings.backIndex);

        // Destroying removes the view and writes the current position; the -5 defaults make a
        // missing write fail the asserts.
        c.destroy();
        assertFalse(wm.getViews().contains(s.view));
        assertEquals(s.layoutParams.x, pref.getInt("topmost_x", -5));
        assertEquals(s.layoutParams.y, pref.getInt("topmost_y", -5));
    }

    @Test
    public void overlayOnApi26UsesApplicationOverlayType() {
        // From API 26 the overlay must use TYPE_APPLICATION_OVERLAY.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 26);
        ServiceTopmost s = Robolectric.buildService(ServiceTopmost.class).create().get();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, s.layoutParams.type);
    }

    @Test
    public void draggingMovesWindowAndStopsAtEdges() {
        pref.edit().putInt("topmost_size", 48).putInt("topmost_x", 10).putInt("topmost_y", 10).commit();
        ServiceTopmost s = Robolectric.buildService(ServiceTopmost.class).create().get();
        // Down at (50,50) then move to (55,57) shifts the window by the same 5 and 7 pixels, from
        // (10,10) to (15,17); a far move clamps x to 0 and y to h − px(48).
        touch(s, MotionEvent.ACTION_DOWN, 50, 50);
        touch(s, MotionEvent.ACTION_MOVE, 55, 57);
        assertEquals(15, s.layoutParams.x);
        assertEquals(17, s.layoutParams.y);
        touch(s, MotionEvent.ACTION_MOVE, -5000, 5000);
        assertEquals(0, s.layoutParams.x);
        assertEquals(s.h - px(48), s.layoutParams.y);
    }

    private static void touch(ServiceTopmost s, int action, float x, float y) {
        // Events come from a pool, so each is recycled after dispatch.
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        s.view.dispatchTouchEvent(e);
        e.recycle();
    }
}
