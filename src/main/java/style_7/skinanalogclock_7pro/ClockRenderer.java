/*
 * Fills the canvas with the background colour, copies size and offsets into the face settings,
 * redraws the face bitmap only on a new minute or a requested redraw, then draws the frame
 * centred.
 */
package style_7.skinanalogclock_7pro;

import android.content.Context;
import android.graphics.Canvas;

import java.util.Calendar;

/** Paints a ClockSettings' clock on a canvas through app.gartavo.ClockRenderer. */
public class ClockRenderer {

    static void render(Canvas canvas, ClockSettings s, Context context) {
        canvas.drawColor(s.bgColor);
        s.face.size = s.size;
        s.face.offsetX = s.dx;
        s.face.offsetY = s.dy;
        int minute = Calendar.getInstance().get(Calendar.MINUTE);
        // E.g. at 10:05 with needsRedraw false and lastMinute 5, the cached face is reused.
        if (s.needsRedraw || minute != s.lastMinute) {
            s.renderer.drawFace(s.renderer.faceBitmap, s.face);
            s.needsRedraw = false;
            s.lastMinute = minute;
        }
        app.gartavo.ClockRenderer.drawCentered(canvas, s.face, s.renderer.renderFrame(s.face));
    }
}
