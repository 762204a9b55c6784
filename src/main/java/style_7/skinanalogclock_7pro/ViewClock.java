/*
 * View that draws the clock through ClockRenderer using its own ClockSettings. The settings are
 * loaded from the default preferences in the constructor and updated through setDimensions and
 * refresh on every size change. With adjusting set, touches move the clock instead of reaching the
 * normal touch handling.
 */
package style_7.skinanalogclock_7pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ViewClock extends View  {

    ClockSettings settings = new ClockSettings();
    boolean adjusting = false;

    public ViewClock(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        settings.loadPreferences(sp);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ClockRenderer.render(canvas, settings, getContext());
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        settings.setDimensions(w, h);
        settings.refresh(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adjusting) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_MOVE) {
                // Offsets are stored as a percentage (-100..100) of the free space on each side
                int availableDeltaX = (getWidth() - settings.getDrawSize()) / 2;
                // In a 1000px-wide view with a draw size of 600, there are 200px free on each
                // side. A touch at x=700 gives (700-500)*100/200 = 100, and a touch at x=900 gives
                // 200, which is clamped to 100.
                settings.dx = (x - getWidth() / 2) * 100 / (availableDeltaX);
                settings.dx = Math.max(-100, Math.min(100, settings.dx));
                int availableDeltaY = (getHeight() - settings.getDrawSize()) / 2;
                settings.dy = (y - getHeight() / 2) * 100 / (availableDeltaY);
                settings.dy = Math.max(-100, Math.min(100, settings.dy));
                invalidate();
            }
            // Every touch is consumed while adjusting, so click listeners on the view do not fire.
            return true;
        } else
            return super.onTouchEvent(event);
    }
}
