// Stands in for androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.
package contract;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Picks one image: the picked content Uri comes back, or null when cancelled. */
public final class ContractLauncher extends PickContract {
    @Override
    public Intent createIntent(Context context, Object input) {
        // The request only ever asks for images (PickImageContract).
        return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*");
    }

    @Override
    public Object parseResult(int resultCode, Intent intent) {
        return resultCode == Activity.RESULT_OK && intent != null ? intent.getData() : null;
    }
}
