/*
 * Builds the settings hub with ApplicationMy.liveWallpaperEnabled set before creation, checks
 * three link preferences by key and the up button, then builds a second hub with the flag off to
 * check that the live wallpaper entry is absent.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class PreferenceActivityMyTest {
    private static PreferenceActivityMy hub(boolean liveWallpaper) {
        // Set before buildActivity, since the result differs by this flag at creation.
        ApplicationMy.liveWallpaperEnabled = liveWallpaper;
        return Robolectric.buildActivity(PreferenceActivityMy.class).setup().get();
    }

    private static String link(PreferenceActivityMy hub, String key) {
        // Gives the intent's data URI as text; a key without a preference or intent would throw a
        // NullPointerException here.
        return hub.findPreference(key).getIntent().getDataString();
    }

    @Test
    public void hubLinksStoresHidesLiveWallpaperWhenUnsupportedAndClosesOnUp() {
        PreferenceActivityMy hub = hub(true);
        assertNotNull(hub.findPreference("live_wallpaper"));
        assertEquals("More apps +", hub.findPreference("more_apps_plus").getTitle());
        String dev = "https://play.google.com/store/apps/developer?id=PLAY_DEVELOPER_ID";
        // more_apps_plus links to the developer page with _PLUS added to the id, while more_app
        // links to the same page unchanged.
        assertEquals(dev + "_PLUS", link(hub, "more_apps_plus"));
        assertEquals(dev, link(hub, "more_app"));
        assertEquals("https://play.google.com/store/apps/details?id=com.example.familycrosswords", link(hub, "ads_crossword"));
        // android.R.id.home is the up item; it must be handled, returning true, and finish the
        // activity.
        assertTrue(hub.onOptionsItemSelected(new RoboMenuItem(android.R.id.home)));
        assertTrue(hub.isFinishing());

        assertNull(hub(false).findPreference("live_wallpaper"));
    }
}
