package util;

import android.app.backup.BackupManager;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.gartavo.ClockSettings;
import app.gartavo.TtsInitListener;

/** Speaks the time through TextToSpeech, and passes on saved settings. */
public final class ClockHelper {
    /** Set by TtsInitListener once the engine reports success. */
    public static boolean ttsReady;
    /** A spoken time was asked for before the engine was ready. */
    public static boolean ttsPending;

    private static TextToSpeech tts;
    /** The application context the engine was made on. */
    private static Context ttsContext;
    /** The saved speech settings, used when no clock passes its own (test item, queued request). */
    private static final ClockSettings saved = new ClockSettings();
    /** Minute (since the epoch) last spoken by the interval, so each minute speaks once. */
    private static long spokenMinute = -1;

    /** Creates the engine once per application; after a successful init it sets the language. */
    public static void startTts(Context c) {
        Context context = c.getApplicationContext();
        if (ttsContext != context) {
            ttsContext = context;
            ttsReady = false;
            spokenMinute = -1;
            saved.load(context, true);
            tts = new TextToSpeech(context, new TtsInitListener(context));
        } else if (ttsReady) {
            tts.setLanguage(Locale.getDefault());
        }
    }

    /** Speaks the request queued before the engine was ready, once. */
    public static void refresh() {
        if (ttsPending) {
            ttsPending = false;
            speak(saved.ttsHighVolume);
        }
    }

    /** Called on every clock tick: speaks at each minute that is a multiple of ttsInterval (0 = never). */
    public static void applySettings(ClockSettings settings) {
        if (settings.ttsInterval <= 0 || !ttsReady)
            return;
        Calendar now = Calendar.getInstance();
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        long minute = now.getTimeInMillis() / 60000;
        if (minuteOfDay % settings.ttsInterval == 0 && minute != spokenMinute) {
            spokenMinute = minute;
            speak(settings.ttsHighVolume);
        }
    }

    /** Speaks the time now, or queues it until the engine is ready. */
    public static void testSpeech() {
        if (ttsReady) {
            speak(saved.ttsHighVolume);
        } else {
            // ApplicationMy started the engine; TtsInitListener speaks this once it is ready.
            ttsPending = true;
        }
    }

    /** Reloads the saved speech settings (volume) for later speaking. */
    public static void notifyTtsChanged(Context c) {
        saved.load(c.getApplicationContext(), true);
    }

    /** Tells the backup service that the saved settings changed. */
    public static void notifyChanged(Context c) {
        new BackupManager(c).dataChanged();
    }

    private static void speak(boolean highVolume) {
        if (!ttsReady)
            return;
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, highVolume ? 1.0f : 0.5f);
        tts.speak(DateFormat.getTimeFormat(ttsContext).format(new Date()), TextToSpeech.QUEUE_FLUSH, params, "time");
    }
}
