/*
 * Starts the GL wallpaper WallpaperServiceGL and the canvas wallpaper WallpaperServiceMy, takes
 * each service's engine and gives its holder a surface whose canvas draws into a 200 by 100
 * bitmap, so frames can be read back as pixels. A reflection proxy records GL method names and
 * keeps the last uploaded texture buffer. setUp stores a known background colour and skin; tests
 * change preferences mid-run to check redraws and reloads, that ticking follows visibility, and
 * that a destroyed engine stops reacting. The screen, gl, texture and posts fields are shared by
 * the helpers and read by the assertions.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.Surface;

import com.android.internal.view.BaseSurfaceHolder;

import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;
import javax.microedition.khronos.opengles.GL11;
import javax.microedition.khronos.opengles.GL11Ext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import app.gartavo.ClockRenderer2;
import app.gartavo.ClockSurfaceEngine;
import app.gartavo.GartaVoEngine;
import app.gartavo.WidgetUtils;

/** The GL and the canvas live wallpaper, started as Android starts them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LiveWallpaperTest {
    /**
     * Opaque background colour; pixel (0,0) matching it shows the background was drawn from the
     * preference.
     */
    private static final int BACK = 0xFF123456;
    /**
     * Every canvas the fake surface hands out draws here; the size matches the 200 by 100 surface
     * sizes below, so (100,50) is the centre, where the clock face lands.
     */
    private final Bitmap screen = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
    private final List<String> gl = new ArrayList<>();
    private ByteBuffer texture;
    /**
     * Counts unlockCanvasAndPost calls, i.e. frames actually posted to the surface.
     */
    private int posts;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Second hand off, so the canvas engine is expected to post nothing new within the same
        // minute.
        prefs.edit().putInt("color_back", BACK).putInt("back_index", 1).putBoolean("show_second_hand", false).commit();
    }

    /** The service's engine on a surface (no window here) whose canvas draws into screen. */
    @SuppressWarnings("unchecked")
    private <E extends WallpaperService.Engine> E start(Class<? extends WallpaperService> service) {
        // The engine comes straight from the created service; with no window attached, the helpers
        // set the fields a window connection would otherwise set.
        E e = (E) Robolectric.buildService(service).create().get().onCreateEngine();
        e.onCreate(e.getSurfaceHolder());
        ((BaseSurfaceHolder) e.getSurfaceHolder()).mSurface = new Surface() {
            @Override public boolean isValid() { return true; }
            @Override public Canvas lockHardwareCanvas() { return new Canvas(screen); }
            @Override public void unlockCanvasAndPost(Canvas c) { posts++; }
        };
        // Set directly because no window connection exists here to set it.
        ReflectionHelpers.setField(e, "mDrawingAllowed", true);
        return e;
    }

    /** isVisible() reads mReportedVisible, which only the window would set. */
    private static void show(WallpaperService.Engine e, boolean visible) {
        ReflectionHelpers.setField(e, "mReportedVisible", visible);
        // The looper is idled after the callback so a tick posted or removed on visibility change
        // has settled before hasCallbacks is checked.
        e.onVisibilityChanged(visible);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** GL10/GL11/GL11Ext stand-in that records the calls and the uploaded texture. */
    private GL10 gl() {
        // The proxy implements GL11 and GL11Ext, and the cast to GL10 holds because GL11 extends
        // GL10; every call returns null, so a method with a primitive return type would throw on
        // unboxing.
        return (GL10) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {GL11.class, GL11Ext.class},
                (p, m, a) -> {
                    gl.add(m.getName());
                    // In glTexSubImage2D the ninth argument, index 8, is the pixel buffer, after
                    // target, level, offsets, size, format and type.
                    if (m.getName().equals("glTexSubImage2D")) texture = (ByteBuffer) a[8];
                    return null;
                });
    }

    @Test
    public void glWallpaperTicksWhileVisibleAndEachFrameDrawsIntoTheTexture() {
        GartaVoEngine e = start(WallpaperServiceGL.class);
        show(e, true);
        assertTrue(e.handler.hasCallbacks(e.refreshTask));
        ClockRenderer2 r = e.renderer;
        GL10 g = gl();
        // The renderer is driven in GL order: surface created, sized to 200 by 100, then one frame
        // drawn.
        r.onSurfaceCreated(g, null);
        r.onSurfaceChanged(g, 200, 100);
        r.onDrawFrame(g);
        assertEquals(BACK, r.frameBitmap.getPixel(0, 0));
        assertNotEquals(BACK, r.frameBitmap.getPixel(100, 50)); // the clock
        // ARGB_8888 uses 4 bytes per pixel, so 200 × 100 × 4 = 80000 bytes; copyPixelsToBuffer
        // leaves the position at the end, and rewind resets it so equals compares the whole frame
        // with the uploaded texture.
        ByteBuffer frame = ByteBuffer.allocate(200 * 100 * 4);
        r.frameBitmap.copyPixelsToBuffer(frame);
        assertEquals(frame.rewind(), texture);                  // the frame is the texture
        assertTrue(gl.contains("glDrawTexiOES"));

        // Each commit reaches the engine through its preference listener: a new background colour
        // redraws the background image, and a new back_index reloads the skin, which changes the
        // dial pixel at (50,50); the frame bitmap shows red only after the next onDrawFrame.
        prefs.edit().putInt("color_back", Color.RED).commit();  // back image redrawn
        int dial = e.clockFace.backgroundBitmap.getPixel(50, 50);
        prefs.edit().putInt("back_index", 2).commit();          // skin reloaded
        assertNotEquals(dial, e.clockFace.backgroundBitmap.getPixel(50, 50));
        r.onDrawFrame(g);
        assertEquals(Color.RED, r.frameBitmap.getPixel(0, 0));

        show(e, false);
        assertFalse(e.handler.hasCallbacks(e.refreshTask));
        e.onDestroy();
        prefs.edit().putInt("color_back", BACK).commit();
        // After onDestroy the engine keeps red although the preference went back to BACK, so the
        // listener was removed.
        assertEquals(Color.RED, e.settings.backgroundColor);    // no longer listening
    }

    @Test
    public void glFrameWithoutBitmapsClearsInsteadOfDrawing() {
        GartaVoEngine e = start(WallpaperServiceGL.class);
        e.renderer.onDrawFrame(gl());
        // The exact list shows that a frame drawn before onSurfaceCreated and onSurfaceChanged
        // makes only these two calls, in this order.
        assertEquals(List.of("glClearColor", "glClear"), gl);
    }

    @Test
    public void canvasWallpaperDrawsOnTheSurfaceEachMinuteOrSecond() throws Exception {
        while (Calendar.getInstance().get(Calendar.SECOND) > 56) Thread.sleep(100); // no new minute below
        ClockSurfaceEngine e = start(WallpaperServiceMy.class);
        show(e, true);
        // Sizing the visible surface draws one frame, so posts is 1 afterwards.
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 200, 100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, posts);
        assertEquals(BACK, screen.getPixel(0, 0));
        assertNotEquals(BACK, screen.getPixel(100, 50));
        assertTrue(e.handler.hasCallbacks(e.refreshTask));
        e.refreshTask.run();                                    // same minute, no second hand
        assertEquals(1, posts);

        Bitmap image = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.GREEN);
        // A green PNG is written to the background image file; bumping image_update makes the
        // engine load it, and show_second_hand true makes it draw each new second, so this run
        // posts frame two.
        try (FileOutputStream out = new FileOutputStream(WidgetUtils.getBackImageFile(RuntimeEnvironment.getApplication()))) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        prefs.edit().putLong("image_update", 1).putBoolean("show_second_hand", true).commit();
        e.refreshTask.run();
        assertEquals(Color.GREEN, screen.getPixel(0, 0));      // the back image
        // Moves lastSecond 30 ahead modulo 60, e.g. 45 becomes 15, so the next run sees a new
        // second without waiting and posts frame three.
        e.renderer.lastSecond = (e.renderer.lastSecond + 30) % 60;
        e.refreshTask.run();                                    // a new second, second hand shown
        assertEquals(3, posts);

        show(e, false);
        assertFalse(e.handler.hasCallbacks(e.refreshTask));
    }

    @Test
    public void zeroSizedSurfaceDrawsNothingButKeepsTicking() {
        ClockSurfaceEngine e = start(WallpaperServiceMy.class);
        show(e, true);
        // A height of 0 must post no frame yet keep refreshTask scheduled.
        e.onSurfaceChanged(e.getSurfaceHolder(), 0, 200, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, posts);
        assertTrue(e.handler.hasCallbacks(e.refreshTask));
    }

    @Test
    public void hiddenEnginesPostNoTick() {
        ClockSurfaceEngine c = start(WallpaperServiceMy.class);
        GartaVoEngine g = start(WallpaperServiceGL.class);
        show(c, true);
        show(g, true);
        // The visibility fields are cleared without calling onVisibilityChanged; each task, run
        // directly while its engine reads as hidden, must leave no pending tick on its handler,
        // including the one queued by show.
        ReflectionHelpers.setField(c, "mReportedVisible", false);
        ReflectionHelpers.setField(g, "mReportedVisible", false);
        c.refreshTask.run();
        g.refreshTask.run();
        assertFalse(c.handler.hasCallbacks(c.refreshTask));
        assertFalse(g.handler.hasCallbacks(g.refreshTask));
    }
}
