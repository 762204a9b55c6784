/*
 * Full-screen screen for setting the clock's size and position. Its ViewClock is put in adjusting
 * mode, so dragging on it sets dx and dy, while the seek bar sets the size through sizeOffset.
 * Each change is applied to the view's in-memory settings at once, and a timer invalidates the
 * view every second while the screen is resumed. Only the ok button writes size, dx and dy to the
 * preferences before closing.
 */
package style_7.skinanalogclock_7pro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import style_7.skinanalogclock_7.R;

public class SizeSetter extends Activity implements SeekBar.OnSeekBarChangeListener {
    ViewClock clockView;
    SeekBar sizeSeekBar;
    Timer timer;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    private void postRefresh() {
        runOnUiThread(refreshTask);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            clockView.invalidate();
        }
    };

    /**
     * Added to the seek bar progress to give a size; set once in onCreate.
     */
    int sizeOffset;

    int getSize() {
        // With a seek bar max of 50, sizeOffset is 50, so progress 0 gives 50 and progress 50
        // gives 100.
        return sizeSeekBar.getProgress() + sizeOffset;
    }

    /**
     * The two centring buttons change only the in-memory dx or dy, which is saved only if ok is
     * pressed afterwards.
     */
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.ok:
                SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
                SharedPreferences.Editor e = p.edit();
                e.putInt("size", getSize());
                e.putInt("dx", clockView.settings.dx);
                e.putInt("dy", clockView.settings.dy);
                e.apply();
                AppHelper.notifyChange();
                SizeSetter.this.finish();
                break;
            case R.id.center_horizontal:
                clockView.settings.dx = 0;
                clockView.invalidate();
                break;
            case R.id.center_vertical:
                clockView.settings.dy = 0;
                clockView.invalidate();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.size_setter);
        // 95 is used when no size is stored.
        int size = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getInt("size", 95);
        clockView = findViewById(R.id.clock);
        clockView.adjusting = true;
        sizeSeekBar = findViewById(R.id.seekBarSize);
        // The seek bar's range ends at a size of 100
        sizeOffset = 100 - sizeSeekBar.getMax();
        sizeSeekBar.setOnSeekBarChangeListener(this);
        // Converts the stored size back to progress: 95 with an offset of 50 becomes 45. The
        // listener is already set, so a change here runs onProgressChanged.
        sizeSeekBar.setProgress(size - sizeOffset);
        findViewById(R.id.root).setBackgroundColor(clockView.settings.bgColor);
        ((TextView)findViewById(R.id.align_help)).setTextColor(clockView.settings.bgColor ^ 0x00ffffff);
        AppHelper.init(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        timer.cancel();
        timer.purge();
        timer = null;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {

        // refresh is called only once skin exists. Resetting lastMinute and invalidating redraws
        // the clock at the new size without waiting for the next timer tick.
        clockView.settings.size = getSize();
        if(clockView.settings.skin!=null)
            clockView.settings.refresh(getApplicationContext());
        clockView.settings.lastMinute = -1;
        clockView.invalidate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                postRefresh();
            }
        }, 0, 1000);
    }

}
