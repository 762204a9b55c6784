package callback;

import android.net.Uri;

import app.gartavo.WidgetUtils;

import style_7.skinanalogclock_7.SetImage;

/**
 * Receives the result of an activity-result launch. Kind 10, the only kind: the image picked for
 * SetImage, or null when the pick was cancelled, which changes nothing.
 */
public final class ResultCallback {
    public final Object target;

    public ResultCallback(int kind, Object target) {
        this.target = target;
    }

    public void onResult(Object result) {
        if (result == null)
            return;
        SetImage activity = (SetImage) target;
        activity.clock.settings.skinName = ((Uri) result).toString();
        activity.backgroundBitmap = WidgetUtils.loadBitmap(activity, activity.clock.settings.skinName);
        activity.updatePreview();
    }
}
