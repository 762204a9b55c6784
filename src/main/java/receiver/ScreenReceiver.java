package receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import style_7.skinanalogclock_7.ServiceTopmost;

/** Screen, time and configuration broadcasts for a running clock; kind 4 = ServiceTopmost (the only kind). */
public final class ScreenReceiver extends BroadcastReceiver {
    public final int kind;
    public final Object target;

    public ScreenReceiver(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ServiceTopmost s = (ServiceTopmost) this.target;
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            s.handler.removeCallbacks(s.doTask);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            s.handler.post(s.doTask);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // No real minute is -1, so the next draw redraws the face.
            s.view.renderer.lastMinute = -1;
            s.view.invalidate();
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // A rotation swaps the screen size; the window is kept inside the new one.
            s.w = s.win.getDefaultDisplay().getWidth();
            s.h = s.win.getDefaultDisplay().getHeight();
            s.ensureOnScreen();
            s.win.updateViewLayout(s.view, s.layoutParams);
        }
    }
}
