// Stands in for androidx.activity.result.contract.ActivityResultContract.
package contract;

import android.content.Context;
import android.content.Intent;

/**
 * Untyped Object input and result, unlike the generic library class.
 */
public abstract class PickContract {
    public abstract Intent createIntent(Context context, Object input);

    public abstract Object parseResult(int resultCode, Intent intent);
}
