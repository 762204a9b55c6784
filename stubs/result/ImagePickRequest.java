// Stands in for androidx.activity.result.PickVisualMediaRequest.
package result;

import contract.PickImageContract;

public final class ImagePickRequest {
    public PickImageContract mediaType;
}
