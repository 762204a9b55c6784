package app.gartavo;

import android.view.View;

/** A preset cell (its tag holds the opaque colour): shows its gradient row and moves the sliders to it. */
public final class PresetClickListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public PresetClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        int color = (Integer) v.getTag();
        dialog.updateGradient(color);
        dialog.animateSeekBars(color);
    }
}
