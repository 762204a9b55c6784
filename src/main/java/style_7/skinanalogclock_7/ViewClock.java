package style_7.skinanalogclock_7;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.Calendar;

import app.gartavo.ClockRenderer;
import app.gartavo.ClockSettings;

/**
 * Draws the clock through ClockRenderer. The face (dial, hour and minute hands) is drawn again
 * only on a new minute, a new size or a stale mark (renderer.cachedWidth -1).
 */
public class ViewClock extends View {
    public ClockSettings settings;
    public ClockRenderer renderer;
    public boolean preview;

    public ViewClock(Context context) {
        super(context);
        settings = new ClockSettings();
        renderer = new ClockRenderer();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.MINUTE);
        boolean stale = renderer.cachedWidth != w || renderer.cachedHeight != h;
        if (stale) {
            // New bitmaps come empty, so the skin is drawn into them again.
            Bitmap old = renderer.backgroundBitmap;
            renderer.ensureBitmaps(w, h);
            if (renderer.backgroundBitmap != old)
                renderer.loadBackground(getContext(), settings);
        }
        if (stale || minute != renderer.lastMinute) {
            renderer.drawFace(renderer.faceBitmap, settings);
            renderer.cachedWidth = w;
            renderer.cachedHeight = h;
        }
        ClockRenderer.drawCentered(canvas, settings, renderer.renderFrame(settings));
        renderer.lastMinute = minute;
        renderer.lastSecond = now.get(Calendar.SECOND);
    }
}
