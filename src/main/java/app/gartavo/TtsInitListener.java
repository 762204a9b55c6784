/*
 * Handles the text-to-speech init callback. On success it marks speech ready in ClockHelper and
 * starts it, and when a request is pending it posts a follow-up task to run one second later. Any
 * other status changes nothing.
 */
package app.gartavo;

import android.content.Context;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import app.clock.TaskRunnable;
import util.ClockHelper;

public final class TtsInitListener implements TextToSpeech.OnInitListener {
    public final Context context;

    public TtsInitListener(Context context_) {
        this.context = context_;
    }

    @Override
    public void onInit(int status) {
        // Any other status leaves ttsReady and the pending request untouched.
        if (status == TextToSpeech.SUCCESS) {
            ClockHelper.ttsReady = true;
            ClockHelper.startTts(this.context);
            if (ClockHelper.ttsPending) {
                new Handler().postDelayed(new TaskRunnable(15, this), 1000);
            }
        }
    }
}
