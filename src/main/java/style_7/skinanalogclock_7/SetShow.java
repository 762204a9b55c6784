/*
 * Single-option screen for the second hand. The check box starts from settings.showSecondHand and
 * reports changes through SwitchListener. Ok stores the value under show_second_hand, notifies
 * through ClockHelper and closes; other clicks are ignored.
 */
package style_7.skinanalogclock_7;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import app.gartavo.BaseSettingsActivity;
import app.gartavo.SwitchListener;

import util.ClockHelper;

public class SetShow extends BaseSettingsActivity {
    @Override
    public final int getLayoutResId() {
        return R.layout.set_show;
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            edit.putBoolean("show_second_hand", this.clock.settings.showSecondHand);
            edit.apply();
            ClockHelper.notifyChanged(this);
            finish();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CheckBox box = findViewById(R.id.show_second_hand);
        box.setChecked(this.clock.settings.showSecondHand);
        // Attached after setChecked, so setting the starting state does not reach the listener.
        box.setOnCheckedChangeListener(new SwitchListener(this, 0));
    }
}
