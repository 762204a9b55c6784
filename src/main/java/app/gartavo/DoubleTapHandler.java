/*
 * Reads the clock's settings through the target, cast by kind, at every double tap and asks
 * ClockHelper to speak only when ttsDoubleTap is set; the other tap callbacks decline their
 * events.
 */
package app.gartavo;

import android.view.GestureDetector;
import android.view.MotionEvent;

import style_7.skinanalogclock_7.ServiceTopmost;
import util.ClockHelper;

/** A double tap speaks the time when the clock's settings allow it (1 = ServiceTopmost, 2 = GartaVoEngine). */
public final class DoubleTapHandler implements GestureDetector.OnDoubleTapListener {
    public final int kind;
    public final Object target;

    public DoubleTapHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        // Any kind other than 1 is cast to GartaVoEngine, so a wrong target type fails here with a
        // ClassCastException.
        ClockSettings settings = kind == 1 ? ((ServiceTopmost) target).view.settings : ((GartaVoEngine) target).settings;
        if (settings.ttsDoubleTap)
            ClockHelper.testSpeech();
        // The double tap counts as handled even when speech is off.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }
}
