/*
 * Calls ApplicationMy.onCreate three times under changing shadow settings and checks the static
 * flags it sets and the widget update broadcast it sends. The flags are static fields, so each
 * step changes one system condition, calls onCreate again and reads them back.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ApplicationMyTest {

    @Test
    public void startRecordsPinAndLiveWallpaperSupportAndRefreshesEveryWidget() {
        ApplicationMy app = (ApplicationMy) RuntimeEnvironment.getApplication();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        widgets.setRequestPinAppWidgetSupported(true);
        // Registers one widget of the standard provider, so the update broadcast has exactly one
        // id to list.
        int id = widgets.createWidget(AppWidgetProviderStandard.class, R.layout.dial_00);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, true);
        // Drops broadcasts sent while the test application started, so get(0) below is the one
        // this onCreate call sends.
        shadowOf(app).clearBroadcastIntents();
        // Cleared first, so the assertTrue below shows this onCreate set it rather than an earlier
        // run.
        ApplicationMy.pinWidgetSupported = false;

        app.onCreate();
        // Runs work onCreate posted to the main looper before the flags and broadcasts are read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ApplicationMy.liveWallpaperEnabled);
        assertTrue(ApplicationMy.pinWidgetSupported);
        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.getAction());
        assertArrayEquals(new int[] {id}, update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LIVE_WALLPAPER, false);
        app.onCreate();
        assertFalse(ApplicationMy.liveWallpaperEnabled);

        // With SDK_INT forced to 25, pinWidgetSupported, true after the first call, must read
        // false even though the shadow still reports pinning as supported.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ApplicationMy.pinWidgetSupported); // the API 26 call is skipped
    }
}
