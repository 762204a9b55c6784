/*
 * Screen for adjusting the clock's size and its horizontal and vertical offsets on a preview. The
 * seek bar edits settings.size between beginEdit and endEdit, and the center buttons zero one
 * offset each. Ok writes size, dx and dy to the default preferences, notifies through ClockHelper
 * and closes.
 */
package style_7.skinanalogclock_7;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.SeekBar;

import app.gartavo.BaseSettingsActivity;

import util.ClockHelper;

public class SetAlignSize extends BaseSettingsActivity implements SeekBar.OnSeekBarChangeListener {
    public SeekBar seekBar;
    /**
     * Added to the seek bar progress to get the size, so the top of the bar always means 100. With
     * a max of 70 the offset is 30, and progress 0 to 70 maps to sizes 30 to 100.
     */
    public int sizeOffset;

    @Override
    public final int getLayoutResId() {
        return R.layout.set_align_size;
    }

    public void onClick(View view) {
        int id = view.getId();
        // The center buttons zero one offset between beginEdit and endEdit. Any other id
        // is ignored.
        if (id != R.id.ok) {
            if (id != R.id.center_horizontal) {
                if (id == R.id.center_vertical) {
                    this.beginEdit();
                    this.clock.settings.offsetY = 0;
                } else
                    return;
            } else {
                this.beginEdit();
                this.clock.settings.offsetX = 0;
            }
            this.endEdit();
        } else {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();
            // The size is rebuilt from the bar rather than read from settings; it matches what
            // onProgressChanged last stored.
            edit.putInt("size", this.seekBar.getProgress() + sizeOffset);
            edit.putInt("dx", this.clock.settings.offsetX);
            edit.putInt("dy", this.clock.settings.offsetY);
            edit.apply();
            ClockHelper.notifyChanged(this);
            finish();
        }
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        beginEdit();
        // Each change re-renders between beginEdit and endEdit with size = progress + sizeOffset;
        // for example, progress 50 with offset 30 gives 80.
        this.clock.settings.size = this.seekBar.getProgress() + sizeOffset;
        endEdit();
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Acts only on gaining focus and only below API 30; from API 30 on no flags are set here.
        if (hasFocus)
            if (Build.VERSION.SDK_INT < 30) {
                // Hide the navigation bar in immersive mode
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preview is drawn with background color 0 and in preview mode; these change the
        // in-memory settings only, and ok does not store the background color.
        clock.settings.backgroundColor = 0;
        clock.preview = true;

        seekBar = findViewById(R.id.seekBarSize);
        sizeOffset = 100 - seekBar.getMax();
        seekBar.setOnSeekBarChangeListener(this);
        // The listener is attached first, so this may fire onProgressChanged and route the initial
        // size through beginEdit and endEdit.
        seekBar.setProgress(clock.settings.size - sizeOffset);
    }
}
