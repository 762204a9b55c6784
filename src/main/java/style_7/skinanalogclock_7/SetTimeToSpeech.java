/*
 * Settings screen for spoken time: an interval spinner plus check boxes for speaking on double tap
 * and at high volume. onCreate builds the spinner's numeric values and labels from the
 * time_interval string array and preselects the entry that matches settings.ttsInterval. Ok stores
 * the chosen interval and both flags, then calls notifyTtsChanged before notifyChanged. The menu
 * opens the system text-to-speech settings or plays a test.
 */
package style_7.skinanalogclock_7;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;

import app.gartavo.BaseSettingsActivity;
import app.gartavo.TtsToggleListener;

import util.ClockHelper;

public class SetTimeToSpeech extends BaseSettingsActivity {
    public Spinner intervalSpinner;
    /**
     * Parallel to intervalLabels: intervalValues[i] is the minute count behind label i, and entry
     * 0 stays 0.
     */
    public int[] intervalValues;
    public String[] intervalLabels;

    @Override
    public final int getLayoutResId() {
        return R.layout.set_time_to_speech;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit().
                    putInt("tts_by_interval", this.intervalValues[this.intervalSpinner.getSelectedItemPosition()]).
                    putBoolean("tts_double_tap", this.clock.settings.ttsDoubleTap).
                    putBoolean("tts_high_sound_volume", this.clock.settings.ttsHighVolume).apply();
            ClockHelper.notifyTtsChanged(this);
            ClockHelper.notifyChanged(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.intervalLabels = this.getResources().getStringArray(R.array.time_interval);
        this.intervalValues = new int[this.intervalLabels.length];
        int currentIntervalIndex = 0;
        String minutes = getString(R.string.minutes);
        // Only the first character of the minutes string is used as the unit.
        if (minutes.length() > 0)
            minutes = minutes.substring(0, 1);

        for (int i = 0; i < this.intervalLabels.length; i++) {
            // Entry 0 keeps its label and value 0. Every other label must parse as an int, or
            // parseInt throws NumberFormatException. Example: label 15 with a minutes text
            // starting with m becomes value 15 and label "15 m.".
            if (i != 0) {
                this.intervalValues[i] = Integer.parseInt(this.intervalLabels[i]);
                this.intervalLabels[i] += " " + minutes + ".";
            }
            // There is no break, so when two entries match the later one is chosen; with no match
            // index 0 stays selected.
            if (this.intervalValues[i] == this.clock.settings.ttsInterval)
                currentIntervalIndex = i;
        }

        this.intervalSpinner = this.findViewById(R.id.interval);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, this.intervalLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.intervalSpinner.setAdapter(adapter);
        this.intervalSpinner.setSelection(currentIntervalIndex);

        CheckBox box = findViewById(R.id.by_double_tap);
        box.setChecked(this.clock.settings.ttsDoubleTap);
        box.setOnCheckedChangeListener(new TtsToggleListener(this, 0));

        box = findViewById(R.id.high_sound_volume);
        box.setChecked(this.clock.settings.ttsHighVolume);
        box.setOnCheckedChangeListener(new TtsToggleListener(this, 1));
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.tts, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.settings) {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Starts the settings activity only when some activity resolves the action; either way
            // the item is then passed on to super.
            if (intent.resolveActivity(getPackageManager()) != null)
                this.startActivity(intent);
        } else if (id == R.id.test)
            ClockHelper.testSpeech();

        return super.onOptionsItemSelected(item);
    }
}
