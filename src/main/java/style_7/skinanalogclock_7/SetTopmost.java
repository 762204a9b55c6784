package style_7.skinanalogclock_7;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CompoundButton;
import android.widget.SeekBar;

import app.gartavo.SwitchListener;
import app.gartavo.TopmostSizeListener;

/**
 * Turns the overlay clock on and off and sets its size. The listeners store each change at once.
 */
public class SetTopmost extends Activity {
    public CompoundButton topmostSwitch;
    /** Progress is topmost_size - 48. */
    public SeekBar sizeControl;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_topmost);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean on = pref.getBoolean("topmost_on", false);
        topmostSwitch = findViewById(R.id.topmost_switch);
        sizeControl = findViewById(R.id.topmost_size);
        topmostSwitch.setChecked(on);
        sizeControl.setProgress(pref.getInt("topmost_size", 64) - 48);
        // The size can be set only while the overlay is on.
        sizeControl.setEnabled(on);
        findViewById(R.id.tv_size).setEnabled(on);
        // The listeners are attached after the initial state, so it does not fire them.
        topmostSwitch.setOnCheckedChangeListener(new SwitchListener(this, 1));
        sizeControl.setOnSeekBarChangeListener(new TopmostSizeListener(this));
    }
}
