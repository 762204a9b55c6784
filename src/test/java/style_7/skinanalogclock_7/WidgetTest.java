/*
 * Tests the home-screen widget through Robolectric's AppWidgetManager shadow. Each widget renders
 * an AnalogClock whose layout follows back_index. Hand tints come from the colour preferences with
 * alpha D0, and a per-widget key turns the second hand off. WidgetUtils.updateWidgets sends an
 * update broadcast to the provider with every placed id or one id, and nothing when none is
 * placed. The pin receiver opens the config screen, which edits per-widget keys and returns a
 * result.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.content.res.Resources;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

import app.gartavo.WidgetUtils;

/** Issue 6: the home-screen widget, its refresh and its configuration. */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    Application app;
    SharedPreferences sp;
    ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Clearing the broadcasts that setUp's idle produced makes index 0 in each test its own
        // broadcast.
        idle(); // the app's start-up refresh
        shadowOf(app).clearBroadcastIntents();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    AnalogClock clock(int id) {
        return (AnalogClock) widgets.getViewFor(id);
    }

    int layout(int id) { // RemoteViews.apply tags the widget's root with its layout id
        // Resources.getSystem is used because widget_frame is a framework id, not an app one.
        return (Integer) clock(id).getTag(Resources.getSystem().getIdentifier("widget_frame", "id", "android"));
    }

    Object secondHand(int id) {
        // Reads AnalogClock's private mSecondHand by reflection; null means the widget has no
        // second hand.
        return ReflectionHelpers.getField(clock(id), "mSecondHand");
    }

    @Test
    public void widgetShowsSkinTintedHandsAndOpensLauncher() {
        sp.edit().putInt("back_index", 3).putInt("color_hands", 0x112233).putInt("color_second_hand", 0xFF445566).commit();
        // The widget is created with dial_00, but the provider replaces it with dial_03 from
        // back_index 3.
        int id = widgets.createWidget(AppWidgetProviderStandard.class, R.layout.dial_00);
        assertEquals(R.layout.dial_03, layout(id));
        assertNotNull(secondHand(id));
        // 0xFF445566 and 0x112233 both come out with alpha D0, so the stored alpha byte is
        // replaced whatever it was.
        assertEquals(0xD0445566, clock(id).getSecondHandTintList().getDefaultColor());
        assertEquals(0xD0112233, clock(id).getHourHandTintList().getDefaultColor());
        assertEquals(0xD0112233, clock(id).getMinuteHandTintList().getDefaultColor());
        clock(id).performClick();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(),
                shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void updateWidgetsRefreshesEveryPlacedWidgetOrOne() {
        int[] ids = widgets.createWidgets(AppWidgetProviderStandard.class, R.layout.dial_00, 2);
        sp.edit().putInt("back_index", 5).commit();
        // Passing 0 addresses all placed widgets; the broadcast goes to the provider class with
        // their ids.
        WidgetUtils.updateWidgets(app, 0);
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetProviderStandard.class.getName(), sent.getComponent().getClassName());
        assertArrayEquals(ids, sent.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        // Idling delivers the broadcast so the provider re-renders both widgets.
        idle();
        assertEquals(R.layout.dial_05, layout(ids[0]));
        assertEquals(R.layout.dial_05, layout(ids[1]));
        // The provider's generated preview also moves to dial_05, following the skin.
        assertEquals(R.layout.dial_05, AppWidgetManager.getInstance(app).getWidgetPreview(
                new ComponentName(app, AppWidgetProviderStandard.class), null, 1).getLayoutId());

        // A nonzero id restricts the update to that widget alone.
        WidgetUtils.updateWidgets(app, ids[1]);
        assertArrayEquals(new int[] {ids[1]}, shadowOf(app).getBroadcastIntents().get(1)
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
    }

    @Test
    public void noWidgetPlacedSendsNothing() {
        WidgetUtils.updateWidgets(app, 0);
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }

    @Test
    public void widgetWithSecondHandOffShowsNone() {
        int[] ids = widgets.createWidgets(AppWidgetProviderStandard.class, R.layout.dial_00, 2);
        // The key is "second_hand_widget" followed by the widget id; only the first widget turns
        // it off.
        sp.edit().putBoolean("second_hand_widget" + ids[0], false).commit();
        WidgetUtils.updateWidgets(app, 0);
        idle();
        assertNull(secondHand(ids[0]));
        assertNotNull(secondHand(ids[1]));
    }

    @Test
    public void pinOpensConfigWhichStoresThatWidgetAndUpdatesIt() {
        int id = widgets.createWidget(AppWidgetProviderStandard.class, R.layout.dial_00);
        sp.edit().putInt("widget_theme" + id, 4).commit();
        // The receiver is called directly with the widget id extra; it responds by starting the
        // config activity.
        new BroadcastReceiverPin().onReceive(app, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityWidgetConfig.class.getName(), open.getComponent().getClassName());
        ActivityWidgetConfig a = Robolectric.buildActivity(ActivityWidgetConfig.class, open).setup().get();
        SeekBar theme = a.findViewById(R.id.theme);
        CheckBox second = a.findViewById(R.id.second_hand_widget);
        assertEquals(4, theme.getProgress());
        // With no stored key the second-hand box starts checked.
        assertTrue(second.isChecked());
        theme.setProgress(9);
        second.setChecked(false);
        a.findViewById(R.id.ok).performClick();
        assertEquals(9, sp.getInt("widget_theme" + id, 0));
        assertFalse(sp.getBoolean("second_hand_widget" + id, true));
        // OK returns RESULT_OK with the widget id and broadcasts an update for that widget alone.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        assertArrayEquals(new int[] {id}, shadowOf(app).getBroadcastIntents().get(0)
                .getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        assertTrue(a.isFinishing());
        idle();
        assertNull(secondHand(id)); // that widget was updated

        // Opened without a widget id, the config screen cancels, finishes at once and stores
        // nothing, so the preference count is unchanged.
        int stored = sp.getAll().size();
        Activity none = Robolectric.buildActivity(ActivityWidgetConfig.class).setup().get();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
        assertTrue(none.isFinishing());
        assertEquals(stored, sp.getAll().size());
    }
}
