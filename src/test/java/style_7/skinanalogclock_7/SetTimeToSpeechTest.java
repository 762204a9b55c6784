/*
 * Tests the speech settings screen. The interval spinner shows the stored minutes. The settings
 * menu item opens the system TTS settings only when that intent resolves. OK writes the interval
 * and both checkboxes to preferences and finishes.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.preference.PreferenceManager;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowResolveInfo;

@RunWith(RobolectricTestRunner.class)
public class SetTimeToSpeechTest {
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    private SetTimeToSpeech start(int interval) {
        // Each test starts with a known interval and double tap off; the high-volume key is left
        // unset.
        prefs.edit().putInt("tts_by_interval", interval).putBoolean("tts_double_tap", false).commit();
        return Robolectric.buildActivity(SetTimeToSpeech.class).setup().get();
    }

    @Test
    public void editsIntervalAndCheckboxesStoresThemOnOkAndOpensSpeechSettings() {
        SetTimeToSpeech a = start(15);
        assertEquals("15 m.", a.intervalSpinner.getSelectedItem());
        CheckBox tap = a.findViewById(R.id.by_double_tap), loud = a.findViewById(R.id.high_sound_volume);
        assertFalse(tap.isChecked());
        tap.performClick();
        loud.performClick();
        // Position 2 maps to 5 minutes, as the stored value checked below shows.
        a.intervalSpinner.setSelection(2);

        Intent tts = new Intent("com.android.settings.TTS_SETTINGS");
        // Registering a resolver for the TTS settings action lets the menu item's intent resolve;
        // the second test registers none, and nothing starts.
        shadowOf(a.getPackageManager()).addResolveInfoForIntent(tts, ShadowResolveInfo.newResolveInfo("tts", "com.android.settings", "Tts"));
        shadowOf(a).clickMenuItem(R.id.settings);
        assertEquals(tts.getAction(), shadowOf(a).getNextStartedActivity().getAction());

        a.findViewById(R.id.ok).performClick();
        assertEquals(5, prefs.getInt("tts_by_interval", 0));
        assertTrue(prefs.getBoolean("tts_double_tap", false));
        // The click turned high volume off, so with the key unset the box starts checked.
        assertFalse(prefs.getBoolean("tts_high_sound_volume", true));
        assertTrue(a.isFinishing());
    }

    @Test
    public void unknownIntervalSelectsFirstEntryAndUnresolvedSettingsOpenNothing() {
        // 7 is not one of the spinner's values, so the selection falls back to position 0.
        SetTimeToSpeech a = start(7);
        assertEquals(0, a.intervalSpinner.getSelectedItemPosition());
        shadowOf(a).clickMenuItem(R.id.settings);
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
