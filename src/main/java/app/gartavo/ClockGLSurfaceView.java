/*
 * Makes GLSurfaceView render onto a wallpaper engine's surface instead of a window's, and lets the
 * engine run the view's detach teardown itself.
 */
package app.gartavo;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;

public final class ClockGLSurfaceView extends GLSurfaceView {
    public final GartaVoEngine engine;

    public ClockGLSurfaceView(GartaVoEngine engine, Context context) {
        super(context);
        this.engine = engine;
        // GLSurfaceView's constructor ran getHolder() before engine was set; listen to the engine's surface.
        engine.getSurfaceHolder().addCallback(this);
        setEGLContextClientVersion(1);
    }

    @Override
    public SurfaceHolder getHolder() {
        return engine == null ? super.getHolder() : engine.getSurfaceHolder();
    }

    public void detachView() {
        // GLSurfaceView stops its render thread in onDetachedFromWindow, and a view that never
        // gets a window would not otherwise reach it, so the engine calls this from onDestroy.
        onDetachedFromWindow();
    }
}
