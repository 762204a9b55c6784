/*
 * Background service that drives widget updates. A Timer calls WidgetUpdater.updateWidgets once a
 * second. A receiver for screen-on and screen-off events stops the timer on either event and
 * restarts it only on screen-on, so no updates run while the screen is off. On API 26 and later
 * the service runs in the foreground with a notification on its own channel.
 */
package style_7.skinanalogclock_7pro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import java.util.Timer;
import java.util.TimerTask;

import style_7.skinanalogclock_7.R;

public class TimeService extends Service {
    Timer timer;

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Stopping first means a repeated screen-on event replaces the timer instead of adding
            // a second one.
            stopTimer();
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
                startTimer();
            }
        }
    };

    void startTimer() {
        // Resets the shared lastMinute to -1, which no minute equals, before the first tick.
        WidgetUpdater.settings.lastMinute = -1;
        timer = new Timer();
        timer.scheduleAtFixedRate(new ClockUpdateTask(), 0, 1000);
    }

    void stopTimer() {
        // Does nothing when no timer exists, as with a screen-off event that follows another.
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to the service; it can only be started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (Build.VERSION.SDK_INT >= 26) {
            String NOTIFICATION_CHANNEL_ID = "widget";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "Widget", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(notificationChannel);
            Notification notification = new Notification.Builder(this, NOTIFICATION_CHANNEL_ID)
                    .setAutoCancel(true)
                    .setContentTitle(getString(R.string.app_name))
                    .setContentText("Service to update widgets is started.")
                    .build();
            // Uses notification id 1 and keeps the service in the foreground for as long as it
            // runs.
            startForeground(1, notification);
        }
        startTimer();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(screenReceiver);
        stopTimer();
        super.onDestroy();
    }

    private class ClockUpdateTask extends TimerTask {
        @Override
        public void run() {
            WidgetUpdater.updateWidgets(getApplicationContext());
        }
    }

}
