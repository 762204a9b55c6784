// Stands in for androidx.activity.result.ActivityResultLauncher.
package result;

public interface ImageLauncher {
}
