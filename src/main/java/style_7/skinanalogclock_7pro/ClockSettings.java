package style_7.skinanalogclock_7pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;

import java.util.Calendar;

/**
 * Settings of the full-screen clock and its wallpaper. The face is drawn by app.gartavo's
 * renderer, so the values it needs are kept in an app.gartavo.ClockSettings.
 */
public class ClockSettings {

    /** Shared by the activity and the wallpaper engine; whichever starts first creates it. */
    static TextToSpeech tts;

    int dx, dy;     // offsets, -100..100 of the free space on each side
    int size;       // clock size, percent of the shorter side
    int bgColor;
    Bitmap skin;    // the loaded skin, null until refresh
    int lastMinute = -1;
    boolean needsRedraw, keepScreenOn;

    int ttsInterval;    // minutes between spoken times, 0 = never
    long spokenMinute = -1;
    int width, height;

    final app.gartavo.ClockSettings face = new app.gartavo.ClockSettings();
    final app.gartavo.ClockRenderer renderer = new app.gartavo.ClockRenderer();

    void loadPreferences(SharedPreferences sp) {
        size = sp.getInt("size", 95);
        dx = sp.getInt("dx", 0);
        dy = sp.getInt("dy", 0);
        // Stored colours may lack alpha, so they are forced opaque as in app.gartavo.ClockSettings.
        bgColor = 0xFF000000 | sp.getInt("color_back", 0x00E0FFE0);
        face.handsColor = 0xFF000000 | sp.getInt("color_hands", 0x00000000);
        face.secondHandColor = 0xFF000000 | sp.getInt("color_second_hand", 0x00FF0000);
        face.showSecondHand = sp.getBoolean("show_second_hand", true);
        face.backIndex = sp.getInt("back_index", 0);
        ttsInterval = Integer.parseInt(sp.getString("tts_by_interval_string", "0"));
        keepScreenOn = sp.getBoolean("keep_screen_on", false);
        // New colours or hands show on the next frame instead of the next minute.
        needsRedraw = true;
    }

    /** Loads the skin for back_index at the current dimensions and asks for a redraw. */
    void refresh(Context context) {
        renderer.ensureBitmaps(width, height);
        renderer.loadBackground(context, face);
        skin = renderer.backgroundBitmap;
        needsRedraw = true;
    }

    void setDimensions(int w, int h) {
        width = w;
        height = h;
    }

    /** The face diameter in pixels, as app.gartavo.ClockSettings.faceDiameter gives it (odd). */
    int getDrawSize() {
        int d = (Math.min(width, height) - 2) * size / 100;
        return (d & 1) == 0 ? d - 1 : d;
    }

    /** Speaks the time once in each minute of the day that is a multiple of the interval. */
    void updateTime(Context context, Calendar now) {
        if (ttsInterval == 0)
            return;
        int minuteOfDay = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        long minute = now.getTimeInMillis() / 60000;
        if (minuteOfDay % ttsInterval == 0 && minute != spokenMinute) {
            spokenMinute = minute;
            speak(context, now);
        }
    }

    void onTap(Context context) {
        speak(context, Calendar.getInstance());
    }

    private static void speak(Context context, Calendar time) {
        tts.speak(DateFormat.getTimeFormat(context).format(time.getTime()), TextToSpeech.QUEUE_FLUSH, null, null);
    }
}
