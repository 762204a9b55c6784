/*
 * Preference whose row carries a banner ad: each time the framework builds the row view, the
 * banner with id yandex_view inside it is loaded through ClockHelper.loadBanner with false as the
 * second argument.
 */
package style_7.skinanalogclock_7;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.yandex.mobile.ads.banner.BannerAdView;

import util.ClockHelper;

public class PreferenceAdmob extends Preference {
    public PreferenceAdmob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final View onCreateView(ViewGroup parent) {
        View view = super.onCreateView(parent);
        ClockHelper.loadBanner((BannerAdView) view.findViewById(R.id.yandex_view), false);

        return view;
    }
}
