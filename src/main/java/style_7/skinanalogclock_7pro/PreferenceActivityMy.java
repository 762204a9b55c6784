/*
 * Settings screen built from R.xml.preferences that keeps entry summaries in step with stored
 * values. The logo text and the tts_by_interval_string list get their summaries once at creation.
 * While the activity is resumed, a listener updates the summary of any edit-text or list entry
 * whose value changes. The align_size entry opens SizeSetter.
 */
package style_7.skinanalogclock_7pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import style_7.skinanalogclock_7.R;

public class PreferenceActivityMy extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    void updateSummary(ListPreference p, SharedPreferences sp, String key) {
        // The list value is stored as a string and parsed as an int. 0 gives an empty summary, so
        // "15" shows 15, while "0" or a missing key shows nothing.
        int v = Integer.parseInt(sp.getString(key, "0"));
        p.setSummary(v == 0 ? "" : "" + v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Set by hand here because the listener is registered only from onResume onward.
        SharedPreferences sp = this.getPreferenceScreen().getSharedPreferences();
        EditTextPreference p = (EditTextPreference) findPreference("logo_text");
        if (p != null)
            p.setSummary(sp.getString("logo_text", "SAMPLELOGO.example"));
        ListPreference lp = (ListPreference) findPreference("tts_by_interval_string");
        updateSummary(lp, sp, "tts_by_interval_string");
        findPreference("align_size").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                startActivity(new Intent(getApplicationContext(), SizeSetter.class));
                // Handled here, so the entry's own intent (7.SetAlignSize) is not started too.
                return true;
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences()
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences()
                .registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys that are not on this screen, and null fails both
        // instanceof checks, so such changes are ignored.
        Preference pref = findPreference(key);
        if (pref instanceof EditTextPreference) {
            EditTextPreference editTextPref = (EditTextPreference) pref;
            pref.setSummary(editTextPref.getText());
        } else if (pref instanceof ListPreference) {
            updateSummary((ListPreference) pref, sharedPreferences, key);
        }
    }
}
