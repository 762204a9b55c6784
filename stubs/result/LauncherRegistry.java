// Stands in for androidx.activity.result.ActivityResultRegistry of one activity.
package result;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import callback.ResultCallback;

import contract.PickContract;

public final class LauncherRegistry {
    private final Activity activity;
    public final LinkedHashMap<String, Integer> keyToRequestCode = new LinkedHashMap<>();
    public final ArrayList<String> launchedKeys = new ArrayList<>();
    /** Request code n belongs to handles[n - 1]. */
    private final ArrayList<LauncherHandle> handles = new ArrayList<>();

    public LauncherRegistry(Activity activity) {
        this.activity = activity;
    }

    /**
     * Keys and request codes follow the registration order, so an activity recreated while a
     * launch is pending gets the same ones and receives the result.
     */
    public LauncherHandle register(PickContract contract, ResultCallback callback) {
        LauncherHandle handle = new LauncherHandle(this, "activity_rq#" + handles.size(), contract, callback);
        handles.add(handle);
        keyToRequestCode.put(handle.key, handles.size());
        return handle;
    }

    public void onLaunch(int requestCode, PickContract contract, Object input) {
        activity.startActivityForResult(contract.createIntent(activity, input), requestCode);
    }

    public void dispatchResult(int requestCode, int resultCode, Intent data) {
        LauncherHandle handle = handles.get(requestCode - 1);
        launchedKeys.remove(handle.key);
        handle.callback.onResult(handle.contract.parseResult(resultCode, data));
    }
}
