// Stands in for the launcher androidx.activity.result.ActivityResultRegistry.register returns.
package result;

import callback.ResultCallback;

import contract.PickContract;

/**
 * It has no launch or unregister, unlike the launcher the library returns.
 */
public final class LauncherHandle implements ImageLauncher {
    public final LauncherRegistry registry;
    public final String key;
    public final PickContract contract;
    public final ResultCallback callback;

    public LauncherHandle(LauncherRegistry registry, String key, PickContract contract, ResultCallback callback) {
        this.registry = registry;
        this.key = key;
        this.contract = contract;
        this.callback = callback;
    }
}
