/*
 * init must run before notifyChange, which builds its BackupManager from the context init keeps.
 */
package style_7.skinanalogclock_7pro;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.content.Context;

/** Tells Android's backup when the settings have changed. */
public class AppHelper {

    static Context context;

    static void init(Activity activity) {
        // The application context outlives the activity passed in.
        context = activity.getApplicationContext();
    }

    static void notifyChange() {
        new BackupManager(context).dataChanged();
    }
}
