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
        ServiceTopmost service = (ServiceTopmost) this.target;
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            service.handler.removeCallbacks(service.doTask);
        } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            service.handler.post(service.doTask);
        } else if (Intent.ACTION_TIME_CHANGED.equals(action) || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // No real minute is -1, so the next draw redraws the face.
            service.view.renderer.lastMinute = -1;
            service.view.invalidate();
        } else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
            // A rotation swaps the screen size; the window is kept inside the new one.
            service.w = service.win.getDefaultDisplay().getWidth();
            service.h = service.win.getDefaultDisplay().getHeight();
            service.ensureOnScreen();
            service.win.updateViewLayout(service.view, service.layoutParams);
        }
    }
}
