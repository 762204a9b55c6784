// Stands in for the Play services app set ID store whose stale ID TaskRunnable kind 10 clears.
package appset;

import android.content.Context;

public class AppSetIdStore {
    public final Context context;

    public AppSetIdStore(Context context) {
        this.context = context;
    }
}
