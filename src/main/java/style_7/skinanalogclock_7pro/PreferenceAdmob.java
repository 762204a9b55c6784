/*
 * Preference row that contains an AdView; each time its view is created, a new default AdRequest
 * is loaded into it.
 */
package style_7.skinanalogclock_7pro;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import style_7.skinanalogclock_7.R;

public class PreferenceAdmob extends Preference {
    public PreferenceAdmob(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        View v = super.onCreateView(parent);
        // Requires the preference's layout to contain R.id.adView.
        AdView admob = (AdView)v.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        admob.loadAd(adRequest);
        return v;
    }
}
