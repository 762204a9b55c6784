/*
 * Full-screen activity that shows a ViewClock and keeps it ticking. While the activity is resumed,
 * a Timer fires once a second on its own thread, and postRefresh hands each tick to the UI thread,
 * where the view is invalidated and its settings receive the current time. Every preference change
 * goes through applyPreferenceChange, both once at startup with an empty key and later through the
 * registered listener. A tap on the clock opens a menu that leads to the preference screen or to a
 * live wallpaper picker.
 */
package style_7.skinanalogclock_7pro;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import style_7.skinanalogclock_7.R;

public class Main extends Activity implements SharedPreferences.OnSharedPreferenceChangeListener, TextToSpeech.OnInitListener {

    Timer timer;

    ViewClock clockView;

    /**
     * On API 14 and up this shows a PopupMenu anchored on the btn view, hiding the wallpaper entry
     * when this app's wallpaper is already active; older platforms fall back to the options menu.
     * Popup clicks are forwarded to onOptionsItemSelected, so both menus share one handler.
     */
    void showPopupMenu() {
        if(Build.VERSION.SDK_INT>=14) {
            PopupMenu p = new PopupMenu(getApplicationContext(), findViewById(R.id.btn));
            p.inflate(R.menu.main);
            p.getMenu().findItem(R.id.set_as_wallpaper).setVisible(!isWallpaperSet());
            p.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem menuItem) {
                    onOptionsItemSelected(menuItem);
                    return false;
                }
            });
            p.show();
        }
        else
            openOptionsMenu();
    }

    private void postRefresh() {
        runOnUiThread(refreshTask);
    }

    /**
     * Touches the view, so it must run on the UI thread; that is why the Timer thread reaches it
     * only through runOnUiThread in postRefresh.
     */
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            clockView.invalidate();
            clockView.settings.updateTime(getApplicationContext(), Calendar.getInstance());
        }
    };


    /**
     * Reloads all settings on every change, then zeroes dx and dy. Only the keys back_index and
     * size, compared case-insensitively, also call refresh; the empty key passed from onCreate
     * skips that branch.
     */
    private void applyPreferenceChange(SharedPreferences sharedPreferences, String key) {
        clockView.settings.loadPreferences(sharedPreferences);
        clockView.settings.dx = clockView.settings.dy = 0;
        if (key.equalsIgnoreCase("back_index") || key.equalsIgnoreCase("size")) {
            clockView.settings.refresh(getApplicationContext());
        }
        updateKeepScreenOn();
    }

    private void updateKeepScreenOn() {
        if (clockView.settings.keepScreenOn) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.main);
        clockView = findViewById(R.id.clock);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp.registerOnSharedPreferenceChangeListener(this);
        applyPreferenceChange(sp, "");

        // The TextToSpeech engine sits in a static field that the wallpaper engine also checks, so
        // only whichever starts first creates it.
        if (ClockSettings.tts == null)
            ClockSettings.tts = new TextToSpeech(getApplicationContext(), this);

        clockView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return false;
            }
        });
        clockView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupMenu();
                clockView.settings.onTap(getApplicationContext());
            }
        });
        AppHelper.init(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        menu.findItem(R.id.set_as_wallpaper).setVisible(!isWallpaperSet());
        return true;
    }

    @Override
    protected void onDestroy() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        sp.unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
    }

    /**
     * True only when a live wallpaper is active and its package matches this app; getWallpaperInfo
     * returns null for a static image wallpaper.
     */
    boolean isWallpaperSet() {
        WallpaperInfo wallpaperInfo = WallpaperManager.getInstance(this).getWallpaperInfo();
        return wallpaperInfo != null && wallpaperInfo.getPackageName().equals(getPackageName());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, PreferenceActivityMy.class));
                break;
            case R.id.set_as_wallpaper:
                // Tries the preview intent aimed at MyWallpaperService first, falls back to the
                // general live wallpaper chooser if nothing handles it, and shows only a toast if
                // neither resolves.
                final Intent pickWallpaper = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
                if (pickWallpaper.resolveActivity(getPackageManager()) != null) {
                    pickWallpaper.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT
                            , new ComponentName(this, MyWallpaperService.class));
                    startActivity(pickWallpaper);
                } else {
                    Intent intent = new Intent();
                    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
                    if (intent.resolveActivity(getPackageManager()) != null)
                        startActivity(intent);
                    else
                        Toast.makeText(this, "Upps! Set as live wallpaper manually.", Toast.LENGTH_SHORT).show();
                }
                break;
        }
        // Runs for every item id, including ones the switch ignores, and the method returns true
        // in every case.
        AppHelper.notifyChange();
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause assumes the timer created in onResume; cancel stops further ticks and purge
        // drops the cancelled task.
        timer.cancel();
        timer.purge();
        timer = null;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // No Calendar minute equals -1, so a minute comparison on lastMinute sees a change on the
        // first tick after resuming.
        clockView.settings.lastMinute = -1;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                postRefresh();
            }
        }, 0, 1000);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        applyPreferenceChange(sharedPreferences, key);
    }

}
