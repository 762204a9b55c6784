/*
 * Tests the pro version. The second launcher entry can be enabled and disabled and opens a
 * full-screen clock. Tapping that clock shows a popup with settings and set-as-wallpaper, and the
 * clock reacts live to preference changes. Further tests cover the interval summary and align-size
 * item of the preference screen, the offset dragging of the size setter, and the live-wallpaper
 * engine's tick, redraw and speech. The static ClockSettings.tts and the shadowed wallpaper info
 * are reset before each test. Helpers tap the clock, fire a menu item, read the last spoken text
 * and advance the main looper.
 */
package style_7.skinanalogclock_7pro;

import static android.view.WindowManager.LayoutParams.FLAG_FULLSCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.widget.PopupMenu;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Calendar;

import style_7.skinanalogclock_7.ActivityFullScreenLauncher;
import style_7.skinanalogclock_7.R;

/** Issue 8: the full-screen clock and the classes of the pro version. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ProClockTest.Wallpapers.class)
public class ProClockTest {
    /** Robolectric's WallpaperManager shadow fails to load at sdk 35. */
    @Implements(WallpaperManager.class)
    public static class Wallpapers {
        /**
         * The value getWallpaperInfo returns: null means no live wallpaper, and a test sets it to
         * this app's service to simulate that wallpaper being active.
         */
        static WallpaperInfo active;

        @Implementation
        protected WallpaperInfo getWallpaperInfo() {
            return active;
        }
    }

    Application app;
    SharedPreferences sp;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The engine is static and survives between tests, so it is cleared so that one test does
        // not read speech from another.
        ClockSettings.tts = null;
        Wallpapers.active = null;
    }

    PopupMenu tap(Main m) {
        m.clockView.performClick();
        // Clicking the clock opens a popup; the shadow tracks the latest one shown.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    void pick(PopupMenu p, int item) {
        // Calls the menu's listener directly, as if the user had chosen that item.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
    }

    String spoken() {
        return shadowOf(ClockSettings.tts).getLastSpokenText();
    }

    void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static int centre(Bitmap b) {
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // draws real pixels
    public void fullScreenClockFromSecondLauncherEntry() {
        ComponentName entry = new ComponentName(app, ActivityFullScreenLauncher.class);
        PackageManager pm = app.getPackageManager();
        // setEnabled switches the second launcher entry's component state, checked in both
        // directions.
        ActivityFullScreenLauncher.setEnabled(app, false);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(entry));
        ActivityFullScreenLauncher.setEnabled(app, true);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(entry));

        // dx 30 is stored, yet the full-screen clock reads dx 0, so this screen centres the dial;
        // 0x123456 is read back as opaque 0xFF123456.
        sp.edit().putInt("dx", 30).putInt("color_back", 0x123456).commit();
        Main m = Robolectric.buildActivity(ActivityFullScreenLauncher.class).setup().get();
        ClockSettings s = m.clockView.settings;
        assertNotEquals(0, m.getWindow().getAttributes().flags & FLAG_FULLSCREEN);
        assertEquals(0xFF123456, s.bgColor);
        assertEquals(0, s.dx); // centred
        // The skin's centre pixel is saved so that a later skin change can be detected.
        int dial = centre(s.skin);

        PopupMenu p = tap(m);
        assertTrue(shadowOf(p).isShowing());
        // The tap both shows the menu and speaks the time.
        assertNotNull(spoken()); // the tap went on to onTap
        pick(p, R.id.settings);
        assertEquals(PreferenceActivityMy.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());

        // While the screen runs, preference changes apply at once: keep_screen_on sets the window
        // flag and back_index reloads the skin.
        sp.edit().putBoolean("keep_screen_on", true).commit();
        assertNotEquals(0, m.getWindow().getAttributes().flags & FLAG_KEEP_SCREEN_ON);
        sp.edit().putInt("back_index", 4).commit();
        assertNotEquals(dial, centre(s.skin)); // the new skin is loaded
    }

    @Test
    public void setAsWallpaperOpensPickerElseChooserElseToast() throws Exception {
        // Three stages: nothing resolves, so a toast shows and nothing starts. Then only the
        // chooser resolves, so it is opened. Then the picker also resolves and is preferred, with
        // this app's service passed as the component extra.
        Main m = Robolectric.buildActivity(ActivityFullScreenLauncher.class).setup().get();
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        pick(tap(m), R.id.set_as_wallpaper);
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(m).getNextStartedActivity());

        pm.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER),
                ShadowResolveInfo.newResolveInfo("chooser", "sys", "sys.Chooser"));
        pick(tap(m), R.id.set_as_wallpaper);
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(m).getNextStartedActivity().getAction());

        pm.addResolveInfoForIntent(new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER),
                ShadowResolveInfo.newResolveInfo("picker", "sys", "sys.Picker"));
        pick(tap(m), R.id.set_as_wallpaper);
        Intent picker = shadowOf(m).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(app, MyWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));

        // hidden while this app's live wallpaper is active
        ResolveInfo ours = new ResolveInfo();
        // Building WallpaperInfo from this app's own service makes the shadow report it as the
        // active wallpaper, which hides the menu item.
        ours.serviceInfo = app.getPackageManager().getServiceInfo(new ComponentName(app, MyWallpaperService.class), PackageManager.GET_META_DATA);
        Wallpapers.active = new WallpaperInfo(app, ours);
        assertFalse(tap(m).getMenu().findItem(R.id.set_as_wallpaper).isVisible());
    }

    @Test
    public void preferencesShowIntervalAndOpenOnlySizeSetter() {
        // The summary shows the stored interval string, and "0" gives an empty summary.
        sp.edit().putString("tts_by_interval_string", "15").commit();
        PreferenceActivityMy a = Robolectric.buildActivity(PreferenceActivityMy.class).setup().get();
        android.preference.Preference interval = a.findPreference("tts_by_interval_string");
        assertEquals("15", interval.getSummary());
        sp.edit().putString("tts_by_interval_string", "0").commit();
        assertEquals("", interval.getSummary());

        // Position 4 of the root adapter is the align_size item; clicking it starts SizeSetter,
        // and nothing else is started.
        assertSame(a.findPreference("align_size"), a.getPreferenceScreen().getRootAdapter().getItem(4));
        a.getPreferenceScreen().onItemClick(null, null, 4, 4);
        assertEquals(SizeSetter.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void sizeSetterSetsSizeAndOffsetsAndStoresThemOnOk() {
        SizeSetter a = Robolectric.buildActivity(SizeSetter.class).setup().get();
        // Size is progress + 100 − max: the default reads as 95, and progress 50 is later stored
        // as 150 − max.
        assertEquals(95, a.sizeSeekBar.getProgress() + 100 - a.sizeSeekBar.getMax());
        a.sizeSeekBar.setProgress(50);
        ViewClock v = a.clockView;
        // freeX is half the width left over beside the drawn dial.
        int w = v.getWidth(), h = v.getHeight(), freeX = (w - v.settings.getDrawSize()) / 2;
        // A touch at the top-left corner gives dx and dy of −100, the far edge of the range.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertEquals(-100, v.settings.dx);
        assertEquals(-100, v.settings.dy);
        a.findViewById(R.id.center_horizontal).performClick();
        assertEquals(0, v.settings.dx);
        // Moving to the centre plus freeX gives dx 100, so a shift of freeX pixels maps to the
        // full offset of 100.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, w / 2 + freeX, h, 0));
        assertEquals(100, v.settings.dx);
        a.findViewById(R.id.center_vertical).performClick();
        assertEquals(0, v.settings.dy);
        a.findViewById(R.id.ok).performClick();
        assertTrue(a.isFinishing());
        assertEquals(150 - a.sizeSeekBar.getMax(), sp.getInt("size", 0));
        assertEquals(100, sp.getInt("dx", 0));
        assertEquals(0, sp.getInt("dy", 1));

        // A new setter restores the stored size as progress 50.
        SizeSetter again = Robolectric.buildActivity(SizeSetter.class).setup().get();
        assertEquals(50, again.sizeSeekBar.getProgress());
    }

    MyWallpaperService.ClockEngine engine() {
        MyWallpaperService s = Robolectric.buildService(MyWallpaperService.class).create().get();
        MyWallpaperService.ClockEngine e = (MyWallpaperService.ClockEngine) s.onCreateEngine();
        // onCreate is called by hand because no wallpaper host drives the engine here.
        e.onCreate(e.getSurfaceHolder());
        return e;
    }

    @Test
    public void wallpaperEnginePaintsTicksStopsAndTaps() {
        MyWallpaperService.ClockEngine e = engine();
        // the host allows drawing once the surface is laid out
        ReflectionHelpers.setField(WallpaperService.Engine.class, e, "mDrawingAllowed", true);
        // Once drawing is allowed, a surface change paints at once and clears needsRedraw.
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 300, 400);
        assertFalse(e.settings.needsRedraw); // painted
        // A preference change updates the engine's settings and marks a redraw; the next
        // one-second tick paints it.
        sp.edit().putInt("size", 50).commit();
        assertEquals(50, e.settings.size);
        assertTrue(e.settings.needsRedraw);
        idle(1);
        assertFalse(e.settings.needsRedraw); // painted on the next tick

        // With the surface destroyed the ticks stop, so a change stays unpainted even after 3 s.
        e.onSurfaceDestroyed(e.getSurfaceHolder());
        sp.edit().putInt("size", 60).commit();
        idle(3);
        assertTrue(e.settings.needsRedraw); // no more ticks
        // Becoming visible restarts the ticks, and so does a new surface.
        e.onVisibilityChanged(true);
        idle(1);
        sp.edit().putInt("size", 70).commit();
        idle(2);
        assertFalse(e.settings.needsRedraw); // ticks again once shown
        e.onSurfaceDestroyed(e.getSurfaceHolder());
        e.onSurfaceCreated(e.getSurfaceHolder());
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 300, 400);
        sp.edit().putInt("size", 80).commit();
        idle(2);
        assertFalse(e.settings.needsRedraw); // and on a new surface

        // A down event speaks the time; a move event does not.
        e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNotNull(spoken());
        shadowOf(ClockSettings.tts).clearLastSpokenText();
        e.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 9, 9, 0));
        assertNull(spoken());
    }

    @Test
    public void timeIsSpokenEveryIntervalMinutes() {
        // With an interval of 1 every minute qualifies, so the first tick speaks.
        sp.edit().putString("tts_by_interval_string", "1").commit();
        MyWallpaperService.ClockEngine e = engine();
        e.onVisibilityChanged(true);
        idle(0);
        assertNotNull(spoken()); // every minute: this tick speaks

        sp.edit().putString("tts_by_interval_string", "10").commit();
        shadowOf(ClockSettings.tts).clearLastSpokenText();
        Calendar c = Calendar.getInstance();
        // updateTime takes the calendar: 10:05 is not a multiple of 10 and stays silent, 10:10
        // speaks, and 10:10:30 stays silent, so speech happens once per minute.
        c.set(2024, 0, 1, 10, 5, 0);
        e.settings.updateTime(app, c);
        assertNull(spoken());
        c.set(Calendar.MINUTE, 10);
        e.settings.updateTime(app, c);
        assertNotNull(spoken());
        shadowOf(ClockSettings.tts).clearLastSpokenText();
        c.set(Calendar.SECOND, 30);
        e.settings.updateTime(app, c);
        assertNull(spoken()); // once in that minute
    }

    @Test
    public void zeroIntervalSpeaksNothing() {
        // An interval of "0" turns timed speech off.
        sp.edit().putString("tts_by_interval_string", "0").commit();
        MyWallpaperService.ClockEngine e = engine();
        e.onVisibilityChanged(true);
        idle(2);
        assertNull(spoken());
    }
}
