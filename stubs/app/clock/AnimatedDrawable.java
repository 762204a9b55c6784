// Stands in for a library animated drawable (a spinning progress indicator) that TaskRunnable kind 0 starts.
package app.clock;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

/** A dot that circles the centre once a second while animating; each frame asks for the next. */
public class AnimatedDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean animating;

    public void setAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float r = Math.min(b.width(), b.height()) / 2f;
        double angle = animating ? SystemClock.uptimeMillis() % 1000 * 2 * Math.PI / 1000 : 0;
        canvas.drawCircle(b.exactCenterX() + (float) Math.sin(angle) * r * 0.75f,
                b.exactCenterY() - (float) Math.cos(angle) * r * 0.75f, r / 4, paint);
        if (animating)
            invalidateSelf();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
