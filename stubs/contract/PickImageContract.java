// Stands in for androidx.activity.result.contract.ActivityResultContracts.PickVisualMedia.ImageOnly.
package contract;

/**
 * Unlike the library object, it implements no media-type interface.
 */
public final class PickImageContract {
    public static final PickImageContract INSTANCE = new PickImageContract();
}
