package foreground;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;

public final class ForegroundHelper {
    /** Starts the service in the foreground (API 34+), or stops it when Android does not allow that now. */
    public static void startForegroundSafely(Service service, Notification notification) {
        try {
            service.startForeground(5, notification);
        } catch (ForegroundServiceStartNotAllowedException e) {
            service.stopSelf();
        }
    }
}
