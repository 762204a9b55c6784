/*
 * Runs the clock as a live wallpaper. The engine owns the settings, the ClockRenderer face, a GL
 * view bound to its own surface and a repeating refresh task. onCreate builds the view and
 * renderer, loads settings and starts listening for preference changes and touches.
 * onVisibilityChanged resumes or pauses GL and the refresh task, and onDestroy stops them and
 * unregisters the preference listener. A preference change reloads settings, refreshes background
 * resources when its key calls for it and forces a face redraw on the next frame.
 */
package app.gartavo;

import android.content.SharedPreferences;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import app.clock.TaskRunnable;
import style_7.skinanalogclock_7.WallpaperServiceGL;

/*
 * メインのエンジン実装部分。
 * <p>
 * {@link GartaVoEngine}は{@link WallpaperService.Engine}を継承しています。
 * </p>
 */
public final class GartaVoEngine extends WallpaperService.Engine implements SharedPreferences.OnSharedPreferenceChangeListener {

	public final WallpaperServiceGL service;
	public final ClockSettings settings;
	public final ClockRenderer clockFace;
	public final Handler handler;
    public ClockGLSurfaceView glView;
    public ClockRenderer2 renderer;

	// 時計が動いてるように見せる時間を調整する仕組み
	public final TaskRunnable refreshTask;


	public GartaVoEngine(WallpaperServiceGL service_) {	// コンストラクタ
		service_.super();
		handler = new Handler();
		service = service_;
		settings = new ClockSettings();
		clockFace = new ClockRenderer();
		refreshTask = new TaskRunnable(16, this);
	}

	@Override
	public void onCreate(SurfaceHolder surfaceHolder) {	// 必要なインスタンスの作成とSharedPreferenceの状態監視を始める
		super.onCreate(surfaceHolder);
		// Touches are off by default for wallpapers; the gesture detector below needs them.
		setTouchEventsEnabled(true);

		glView = new ClockGLSurfaceView(this, service.getApplicationContext());
		// Keeping the EGL context across glView.onPause lets the texture made in onSurfaceCreated
		// survive visibility changes where the platform allows it.
		glView.setPreserveEGLContextOnPause(true);
		renderer = new ClockRenderer2(this);
		glView.setRenderer(renderer);
		// Frames are drawn only when a render is requested, as onSurfaceRedrawNeeded does.
		glView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// Settings are loaded before the listener is registered, so the first frame already has
		// them.
		settings.load(service.getApplicationContext(), true); // SharedPreferenceseはこのタイミングで読み込む
		PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).registerOnSharedPreferenceChangeListener(this);

		// Both gesture and double-tap events reach handlers holding this engine; they depend on
		// the touch enabling above.
		gestureDetector = new GestureDetector(service.getApplicationContext(), new GestureHandler(2, this));
		gestureDetector.setOnDoubleTapListener(new DoubleTapHandler(2, this));
	}

    @Override
	public void onDestroy() {
		PreferenceManager.getDefaultSharedPreferences(service.getApplicationContext()).unregisterOnSharedPreferenceChangeListener(this);
		// Removes any pending refresh post so the task does not run after the engine is gone.
		handler.removeCallbacks(refreshTask);
		glView.detachView();
		super.onDestroy();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
	    // 設定の読み込み
	    settings.load(service.getApplicationContext(), true);

	    // 背景画像の更新
	    if (key.equals("image_update") || key.equals("color_back")) {
	        // drawBackImage takes the renderer's lock, so it cannot repaint backBitmap in the
	        // middle of onDrawFrame.
	        renderer.drawBackImage();
	    }

	    // 背景セットが変更された場合
	    if (key.equals("back_index")) {
	        clockFace.loadBackground(service.getApplicationContext(), settings);
	    }
	    // -1 never equals a real minute, so the next onDrawFrame redraws the face with the new
	    // settings.
	    clockFace.lastMinute = -1;// 再描画フラグ
	}

	@Override
	public void onSurfaceRedrawNeeded(SurfaceHolder holder) {
		super.onSurfaceRedrawNeeded(holder);
		glView.requestRender();
	}

	public GestureDetector gestureDetector;

	@Override
	public void onTouchEvent(MotionEvent event) {
		super.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
	}

	@Override
	public void onVisibilityChanged(boolean visible) {	// 見えるようになった場合のみ描画を行う
		super.onVisibilityChanged(visible);
		if (visible) {
			// The face may be stale after being hidden, so a redraw is forced before rendering
			// resumes.
			clockFace.lastMinute = -1;
			glView.onResume();
			handler.post(refreshTask);
		} else {
			glView.onPause();
			handler.removeCallbacks(refreshTask);
		}
	}

    /**
     * Render-size divisor that ClockRenderer2 sets: 1 normally, doubled per out-of-memory retry,
     * and multiplied back in when drawing.
     */
    public int scale=1;

}
