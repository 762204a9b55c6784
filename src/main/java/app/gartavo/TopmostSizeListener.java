/*
 * Saves a seek bar's position as the "topmost_size" preference in the owner's default shared
 * preferences on every change, including programmatic ones.
 */
package app.gartavo;

import android.preference.PreferenceManager;
import android.widget.SeekBar;

import style_7.skinanalogclock_7.SetTopmost;

public final class TopmostSizeListener implements SeekBar.OnSeekBarChangeListener {
    public final SetTopmost owner;

    public TopmostSizeListener(SetTopmost owner) {
        this.owner = owner;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Offsets by 48, so progress 0 stores 48 and progress 52 stores 100.
        PreferenceManager.getDefaultSharedPreferences(owner).edit().putInt("topmost_size", progress + 48).apply();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
