package app.gartavo;

import android.view.GestureDetector;
import android.view.MotionEvent;

/** Gesture listener of a clock (1 = ServiceTopmost, 2 = GartaVoEngine); double taps go to DoubleTapHandler. */
public final class GestureHandler extends GestureDetector.SimpleOnGestureListener {
    public GestureHandler(int kind, Object target) {
        // Nothing here depends on the clock.
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Taking the down is what lets the detector see double taps.
        return true;
    }
}
