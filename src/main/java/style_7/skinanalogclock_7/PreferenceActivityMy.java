/*
 * Builds the settings screen from the preferences XML and then rewires several entries at runtime.
 * The resource integer market_kind picks the store address behind more_app and decides whether
 * more_apps_plus stays in the ads_bottom category. The crossword entry gets an address from
 * WidgetUtils.getMarketUrl, and live_wallpaper is dropped when ApplicationMy.liveWallpaperEnabled
 * is false. The action bar's up arrow closes the screen.
 */
package style_7.skinanalogclock_7;

import android.app.ActionBar;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.view.Menu;
import android.view.MenuItem;

import app.gartavo.WidgetUtils;

public class PreferenceActivityMy extends PreferenceActivity {

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.preference_parent);

        addPreferencesFromResource(R.xml.preferences);

        String uri = null;
        // Kinds 0, 1 and 3 each get a fixed store address; every other value, 2 included, takes
        // the default branch, which embeds the app_gallery_id string between fixed path pieces.
        switch (getResources().getInteger(R.integer.market_kind)) {
            case 0:
                uri = "https://play.google.com/store/apps/developer?id=PLAY_DEVELOPER_ID";
                break;
            case 1:
                uri = "samsungapps://SellerDetail/SAMSUNG_SELLER_ID";
                break;
            case 3:
                uri = "rustore://apps.rustore.ru/developer/RUSTORE_DEVELOPER_ID";
                break;
            default:
                uri = "https://appgallery.huawei.com/tab/appdetailCommon%7CC" + getString(R.string.app_gallery_id) + "%7Cautomore%7Cdoublecolumncardwithstar%7C903547";
                break;
        }

        Preference preference = findPreference("more_app");
        // An empty address disables the entry instead of attaching a view intent.
        if (uri.length() == 0)
            preference.setEnabled(false);
        else
            preference.setIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)));

        preference = findPreference("more_apps_plus");
        uri = null;
        // Only kind 0 sets a second address; for any other kind uri stays null and the entry is
        // removed from ads_bottom below.
        if ((getResources().getInteger(R.integer.market_kind) == 0))
            uri = "https://play.google.com/store/apps/developer?id=PLAY_DEVELOPER_ID_PLUS";

        if (uri != null) {
            preference.setTitle(getString(R.string.more_app) + " +");
            preference.setIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(uri)));
        } else
            ((PreferenceCategory) findPreference("ads_bottom")).removePreference(preference);

        preference = findPreference("ads_crossword");
        preference.setIntent(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(WidgetUtils.getMarketUrl(this).concat("com.example.familycrosswords"))));

        // The entry is removed from the root screen, so live_wallpaper has to be a direct child of
        // it.
        if (!ApplicationMy.liveWallpaperEnabled)
            getPreferenceScreen().removePreference(findPreference("live_wallpaper"));

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.ic_back);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without inflating any items, so this screen adds no menu entries of its
        // own.
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
