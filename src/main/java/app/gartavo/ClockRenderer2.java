/*
 * Renders the clock wallpaper through OpenGL ES 1 by drawing each frame in software onto a Bitmap
 * and uploading it as a texture. onSurfaceCreated creates and binds one texture. onSurfaceChanged
 * sizes the bitmaps, the pixel buffer and the texture storage to the surface. onDrawFrame composes
 * the background and clock image and draws the texture over the viewport. The GL callbacks and
 * drawBackImage share the renderer's lock, because the engine's preference listener also calls
 * drawBackImage. On OutOfMemoryError the surface is set up again at half resolution and
 * engine.scale is doubled.
 */
package app.gartavo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLSurfaceView;

import java.nio.ByteBuffer;
import java.util.Calendar;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

public final class ClockRenderer2 implements GLSurfaceView.Renderer {

    public final GartaVoEngine engine;

    /**
     * The composed frame at render size; its pixels are copied into pixelBuffer and uploaded as
     * the texture on every frame.
     */
    public Bitmap frameBitmap;      // フレーム全体
    /**
     * The background color with the optional image over it; only drawBackImage changes it, and it
     * is copied under every frame.
     */
    public Bitmap backBitmap;
    /**
     * Points at frameBitmap once onSurfaceChanged succeeds.
     */
    public final Canvas canvas;

    // テクスチャ更新用バッファ
    public ByteBuffer pixelBuffer;

    public ClockRenderer2(GartaVoEngine engine) {
        this.engine = engine;
        canvas = new Canvas();
    }

    /**
     * Does nothing until onSurfaceChanged has created backBitmap. The alpha is forced to opaque so
     * the fill never lets anything show through.
     */
    public synchronized void drawBackImage() {
        if (backBitmap == null) return;
        backBitmap.eraseColor(engine.settings.backgroundColor | 0xFF000000);
        if (!WidgetUtils.getBackImageFile(engine.service.getApplicationContext()).exists()) return;
        Bitmap back_bitmap = WidgetUtils.loadBitmap(engine.service.getApplicationContext(), null);
        if (back_bitmap != null) {
            int background_width = backBitmap.getWidth();
            int background_height = backBitmap.getHeight();
            Canvas back_canvas = new Canvas(backBitmap);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            Rect src = new Rect();
            // Picks the crop axis by comparing scale ratios. For example, a 2000x1000 image on a
            // 1000x1000 target gives 2.0 > 1.0, so the full height is kept and the strip from
            // x=500 to x=1500 is taken.
            if ((back_bitmap.getWidth() * 1.0f) / background_width > (back_bitmap.getHeight() * 1.0f) / background_height) {
                src.bottom = back_bitmap.getHeight();
                src.right = Math.round((back_bitmap.getHeight() * 1.0f) / background_height * background_width);
                src.left = (back_bitmap.getWidth() - src.right)/2;
                src.right += src.left;
            } else {
                // The image is relatively taller, so the full width is kept and a band of matching
                // aspect is cut from the vertical middle.
                src.right = back_bitmap.getWidth();
                src.bottom = Math.round((back_bitmap.getWidth() * 1.0f) / background_width * background_height);
                src.top = (back_bitmap.getHeight() - src.bottom)/2;
                src.bottom += src.top;
            }
            // Keeps the crop inside the image after the rounding above.
            src.left = Math.max(src.left, 0);
            src.top = Math.max(src.top, 0);
            src.right = Math.min(src.right, back_bitmap.getWidth());
            src.bottom = Math.min(src.bottom, back_bitmap.getHeight());
            back_canvas.drawBitmap(back_bitmap, src, new RectF(0, 0, background_width, background_height), paint);
            // The decoded image is needed only for this one draw.
            back_bitmap.recycle();
        }
    }

    /**
     * Frees both renderer bitmaps and the three bitmaps on engine.clockFace so onSurfaceChanged
     * can allocate them all again. onDrawFrame only clears the screen while any of them is null.
     */
    public void releaseBitmaps() {
        if (frameBitmap != null) {
            frameBitmap.recycle();
            frameBitmap = null;
        }
        if (backBitmap != null) {
            backBitmap.recycle();
            backBitmap = null;
        }
        ClockRenderer clockFace = engine.clockFace;
        if (clockFace.faceBitmap != null) {
            clockFace.faceBitmap.recycle();
            clockFace.faceBitmap = null;
        }
        if (clockFace.backgroundBitmap != null) {
            clockFace.backgroundBitmap.recycle();
            clockFace.backgroundBitmap = null;
        }
        if (clockFace.renderBitmap != null) {
            clockFace.renderBitmap.recycle();
            clockFace.renderBitmap = null;
        }
        // With the buffer gone, the size check in onSurfaceChanged always allocates a fresh one
        // after a release.
        pixelBuffer = null;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The texture stays bound, and the later glTexImage2D and glTexSubImage2D calls, which
        // name no texture id, act on it.
        synchronized (ClockRenderer2.this) {
            gl.glEnable(GL10.GL_TEXTURE_2D);
            int[] tx = new int[1];
            gl.glGenTextures(1, tx, 0);
            gl.glBindTexture(GL10.GL_TEXTURE_2D, tx[0]);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER,
                    GL10.GL_LINEAR);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,
                    GL10.GL_CLAMP_TO_EDGE);
            gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,
                    GL10.GL_CLAMP_TO_EDGE);
        }
    }

    @Override
    public synchronized void onSurfaceChanged(GL10 gl, int width, int height) {
        gl.glViewport(0, 0, width, height);
        // Scale restarts at 1 for each surface size and doubles on each out-of-memory retry.
        engine.scale = 1;

        // スケーリング対応のBitmap生成ループ
        for (int retry = 0; retry < 3; retry++) {
            // There are at most three tries. For example, 1080x1920 failing once retries at
            // 540x960 with scale 2, then at 270x480 with scale 4. Halving a size of 1 reaches 0
            // and stops the loop.
            if (width <= 0 || height <= 0) break;
            try {
                // 既存リソースの解放（念のため明示的に）
                releaseBitmaps(); 

                // releaseBitmaps just ran, so the allocations below start from nothing.
                frameBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                canvas.setBitmap(frameBitmap);
                
                // 時計リソースの準備
                engine.clockFace.ensureBitmaps(width, height);
                engine.clockFace.loadBackground(engine.service.getApplicationContext(), engine.settings);

                if (pixelBuffer != null) {
                    pixelBuffer.rewind();
                }
                // After a release pixelBuffer is null, so this allocates 4 bytes per ARGB_8888
                // pixel, e.g. 1080*1920*4 = 8294400 bytes.
                if (pixelBuffer == null || pixelBuffer.remaining() != width * height * 4) {
                    pixelBuffer = ByteBuffer.allocate(width * height * 4);
                }
                backBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                // Next, the texture storage is allocated without data at the bitmap size. The crop
                // rectangle with negative height flips the image vertically for glDrawTexiOES,
                // because Bitmap rows run top-down while GL's origin is at the bottom.
                drawBackImage();

                // テクスチャサイズの指定
                gl.glTexImage2D(GL10.GL_TEXTURE_2D, 0, GL10.GL_RGBA,
                        frameBitmap.getWidth(),
                        frameBitmap.getHeight(),
                        0, GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, null);
                
                // テクスチャクロッピング設定
                int[] crop = {0, frameBitmap.getHeight(),
                        frameBitmap.getWidth(), -frameBitmap.getHeight()};
                ((GL11)gl).glTexParameteriv(GL10.GL_TEXTURE_2D,
                        GL11Ext.GL_TEXTURE_CROP_RECT_OES, crop, 0);

                // 成功したらループを抜ける
                break;
            } catch (OutOfMemoryError e) {
                // メモリ不足ならスケールを上げて解像度を下げる
                engine.scale *= 2;
                // Halving happens before the release so the next try asks for a quarter of the
                // pixels. System.gc requests collection of the recycled memory before that try.
                width /= 2;
                height /= 2;
                releaseBitmaps(); // 半端なリソースを解放
                System.gc();
            }
        }
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl) {
        // Nothing is drawn while the wallpaper surface is invalid.
        if (!engine.glView.engine.getSurfaceHolder().getSurface().isValid()) {
            return;
        }

        // All six resources must exist, and the buffer must match the frame's byte size; otherwise
        // control falls through to the plain clear at the end.
        if (frameBitmap != null && backBitmap != null
                && engine.clockFace.faceBitmap != null && engine.clockFace.renderBitmap != null
                && engine.clockFace.backgroundBitmap != null
                && pixelBuffer != null) {
            pixelBuffer.rewind();
            if (pixelBuffer.remaining() == frameBitmap.getWidth() * frameBitmap.getHeight() * 4) {
                // 分が変わったときだけ文字盤を描き直す
                Calendar now = Calendar.getInstance();
                // The face bitmap is redrawn only when the minute differs from the one stored at
                // the last frame. Setting lastMinute to -1 elsewhere forces a redraw.
                if (now.get(Calendar.MINUTE) != engine.clockFace.lastMinute) {
                    engine.clockFace.drawFace(engine.clockFace.faceBitmap, engine.settings);
                }
                engine.clockFace.lastMinute = now.get(Calendar.MINUTE);
                engine.clockFace.lastSecond = now.get(Calendar.SECOND);

                // Rendered every frame and drawn centered over the background copy.
                Bitmap clockFrame = engine.clockFace.renderFrame(engine.settings);
                final int width = frameBitmap.getWidth();
                final int height = frameBitmap.getHeight();

                // 1. 背景描画
                canvas.drawBitmap(backBitmap, 0, 0, null);
                ClockRenderer.drawCentered(canvas, engine.settings, clockFrame);

                // 2. テクスチャ転送
                pixelBuffer.rewind();
                // copyPixelsToBuffer advances the position, so the buffer is rewound again before
                // the upload reads it.
                frameBitmap.copyPixelsToBuffer(pixelBuffer);
                pixelBuffer.rewind();

                // Fills the storage allocated in onSurfaceChanged. The draw then multiplies the
                // size by engine.scale so a reduced bitmap still fills the surface, e.g. 540x960
                // at scale 2 draws 1080x1920.
                gl.glTexSubImage2D(GL10.GL_TEXTURE_2D, 0, 0, 0,
                        width, height,
                        GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE,
                        pixelBuffer);

                // 3. 画面へのレンダリング
                ((GL11Ext)gl).glDrawTexiOES(0, 0, 0,
                        frameBitmap.getWidth()*engine.scale, frameBitmap.getHeight()*engine.scale);
                return;
            }
        }

        // Reached when resources are missing or mis-sized; the surface is cleared to a solid color
        // instead.
        gl.glClearColor(255f, 0f, 0f, 1f);
        gl.glClear(GL11.GL_COLOR_BUFFER_BIT);
    }
}
