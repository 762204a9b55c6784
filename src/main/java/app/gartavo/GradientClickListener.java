package app.gartavo;

import android.view.View;

/** A gradient cell (its tag holds its colour): moves the sliders to it. */
public final class GradientClickListener implements View.OnClickListener {
    public final ColorPickerDialog dialog;

    public GradientClickListener(ColorPickerDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.animateSeekBars((Integer) v.getTag());
    }
}
