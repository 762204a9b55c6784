/*
 * Tests the speech scheduling and triggers behind ClockHelper, using the TTS engine the
 * application creates at start-up. The overlay service speaks on a tick when the minute of the day
 * is a multiple of the stored interval, at volume 0.5 or 1 depending on the high-volume
 * preference. A double tap on the overlay speaks when enabled. The settings screen's test item
 * waits for engine init and speaks once. A failed init speaks nothing and creates no second
 * engine. Static flags are reset before each test.
 */
package util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import style_7.skinanalogclock_7.R;
import style_7.skinanalogclock_7.ServiceTopmost;
import style_7.skinanalogclock_7.SetTimeToSpeech;

/** The app's engine is made by ApplicationMy.onCreate (ClockHelper.startTts) before each test. */
@RunWith(RobolectricTestRunner.class)
public class ClockHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Captured when the test is built, this is the shadow of the application's own engine.
     */
    private final ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());

    @Before
    public void reset() {
        // These statics live on between tests in the same JVM, so they are cleared.
        ClockHelper.ttsPending = false;
        ServiceTopmost.running = false;
    }

    /** The minute of the day, once at least 2 s remain in it and it is not midnight (every interval divides 0). */
    private static int minuteNow() throws InterruptedException {
        Calendar c;
        // Waiting while the second is 58 or later keeps a short idle inside the same minute. For
        // example, 10:15:30 returns 615, and an interval of 615 divides minute 615.
        while ((c = Calendar.getInstance()).get(Calendar.SECOND) >= 58
                || c.get(Calendar.HOUR_OF_DAY) + c.get(Calendar.MINUTE) == 0)
            Thread.sleep(200);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    private void init(int status) {
        // Calls the engine's init listener directly to simulate success or failure.
        tts.getOnInitListener().onInit(status);
    }

    private void assertSpokeNow(float volume) {
        String said = tts.getLastSpokenText();
        long t = System.currentTimeMillis();
        // The time 5 s earlier is also accepted, so a minute rollover between speaking and
        // checking still passes.
        assertTrue(said, DateFormat.getTimeFormat(app).format(new Date(t)).equals(said)
                || DateFormat.getTimeFormat(app).format(new Date(t - 5000)).equals(said));
        assertEquals(volume, ShadowTextToSpeech.getLastParams().getFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME), 0f);
        tts.clearLastSpokenText();
    }

    private void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void overlayTickSpeaksOnceAtIntervalMinute() throws InterruptedException {
        init(TextToSpeech.SUCCESS);
        Robolectric.buildService(ServiceTopmost.class).create();
        // Setting the interval to the current minute of the day makes this minute qualify; high
        // volume off gives volume 0.5.
        pref.edit().putBoolean("tts_high_sound_volume", false).putInt("tts_by_interval", minuteNow()).commit();
        idle(1);
        assertSpokeNow(0.5f);
        // Later ticks within the same minute do not speak again.
        idle(2);
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void minuteOffIntervalOrZeroSpeaksNothing() throws InterruptedException {
        init(TextToSpeech.SUCCESS);
        Robolectric.buildService(ServiceTopmost.class).create();
        // n + 1 cannot divide a nonzero minute n, so this minute is off-interval; interval 0 then
        // turns speech off.
        pref.edit().putInt("tts_by_interval", minuteNow() + 1).commit();
        idle(2);
        pref.edit().putInt("tts_by_interval", 0).commit();
        idle(2);
        assertNull(tts.getLastSpokenText());
    }

    @Test
    public void doubleTapOnOverlaySpeaksOnlyWhenOn() {
        init(TextToSpeech.SUCCESS);
        ServiceTopmost s = Robolectric.buildService(ServiceTopmost.class).create().get();
        // With default preferences, double tap is on and the volume is full at 1.0; the second
        // double tap uses a later start time so the two gestures stay separate.
        doubleTap(s.view, 100);
        assertSpokeNow(1f);
        pref.edit().putBoolean("tts_double_tap", false).commit();
        doubleTap(s.view, 1000);
        assertNull(tts.getLastSpokenText());
    }

    private static void doubleTap(View v, long t) {
        // Down, up, down, up at (20,20), 60 ms apart, form one double tap.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + 60 * i, actions[i], 20, 20, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void testItemRightAfterStartIsSpokenOnceEngineIsReady() {
        SetTimeToSpeech a = Robolectric.buildActivity(SetTimeToSpeech.class).setup().get();
        // Before init, the two clicks only queue speech: nothing is said at init itself, and
        // within 2 s exactly one phrase is spoken.
        shadowOf(a).clickMenuItem(R.id.test);
        shadowOf(a).clickMenuItem(R.id.test);
        idle(2);
        assertNull(tts.getLastSpokenText());
        init(TextToSpeech.SUCCESS);
        idle(0);
        assertNull(tts.getLastSpokenText());
        idle(2);
        assertEquals(1, tts.getSpokenTextList().size());
        assertSpokeNow(1f);
        // Once the engine is ready, the test item speaks at once.
        shadowOf(a).clickMenuItem(R.id.test);
        assertSpokeNow(1f);
    }

    @Test
    public void failedInitSpeaksNothingAndStartsNoSecondEngine() {
        SetTimeToSpeech a = Robolectric.buildActivity(SetTimeToSpeech.class).setup().get();
        shadowOf(a).clickMenuItem(R.id.test);
        init(TextToSpeech.ERROR);
        shadowOf(a).clickMenuItem(R.id.test);
        idle(2);
        assertNull(tts.getLastSpokenText());
        // The latest engine is still the same one, so the failure did not start a new engine.
        assertSame(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()), tts);
    }

    @Test
    public void okStoresSettingsAndNextSpeechUsesThem() {
        init(TextToSpeech.SUCCESS);
        SetTimeToSpeech a = Robolectric.buildActivity(SetTimeToSpeech.class).setup().get();
        a.intervalSpinner.setSelection(2);
        a.findViewById(R.id.by_double_tap).performClick();
        a.findViewById(R.id.high_sound_volume).performClick();
        // onClick is called directly; both checkboxes start on, so the clicks store them as off,
        // and the next speech uses volume 0.5.
        a.onClick(a.findViewById(R.id.ok));
        assertEquals(a.intervalValues[2], pref.getInt("tts_by_interval", 0));
        assertFalse(pref.getBoolean("tts_double_tap", true));
        assertFalse(pref.getBoolean("tts_high_sound_volume", true));
        assertTrue(a.isFinishing());
        shadowOf(a).clickMenuItem(R.id.test);
        assertSpokeNow(0.5f);
    }
}
