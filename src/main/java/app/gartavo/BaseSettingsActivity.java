package app.gartavo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import app.clock.TaskRunnable;

import callback.ResultCallback;

import contract.PickContract;

import result.ImageLauncher;
import result.LauncherRegistry;

import style_7.skinanalogclock_7.R;
import style_7.skinanalogclock_7.ViewClock;

/**
 * Settings screen with a live clock preview, ticking once a second while in front. Every settings
 * change sits between beginEdit and endEdit.
 */
public abstract class BaseSettingsActivity extends Activity {
    public ViewClock clock;
    public final Handler handler = new Handler();
    public final TaskRunnable refreshTask = new TaskRunnable(11, this);
    private final LauncherRegistry registry = new LauncherRegistry(this);
    /** The skin at beginEdit, so endEdit reloads it only when it changed. */
    private int editBackIndex;

    public abstract int getLayoutResId();

    /**
     * The layout holds a frame R.id.preview with the image view R.id.iv_back; the clock is added
     * over that image, which shows the background color.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutResId());
        clock = new ViewClock(this);
        clock.settings.load(this, true);
        findViewById(R.id.iv_back).setBackgroundColor(clock.settings.backgroundColor);
        ((ViewGroup) findViewById(R.id.preview)).addView(clock);
    }

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(refreshTask);
    }

    @Override
    protected void onPause() {
        super.onPause();
        handler.removeCallbacks(refreshTask);
    }

    public void beginEdit() {
        editBackIndex = clock.settings.backIndex;
    }

    /** Brings the preview up to date: a new skin is loaded, and the face is drawn again. */
    public void endEdit() {
        if (clock.settings.backIndex != editBackIndex)
            clock.renderer.loadBackground(this, clock.settings);
        clock.renderer.cachedWidth = -1;
        clock.invalidate();
    }

    public ImageLauncher registerForActivityResult(PickContract contract, ResultCallback callback) {
        return registry.register(contract, callback);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        registry.dispatchResult(requestCode, resultCode, data);
    }
}
