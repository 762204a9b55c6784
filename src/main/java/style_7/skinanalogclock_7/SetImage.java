/*
 * Lets the user choose, preview, clear or save a background image for the clock. onCreate loads
 * the bitmap named by settings.skinName and registers an image-pick launcher whose result goes to
 * ResultCallback. Select launches that picker, and reset drops the name and the bitmap. Ok shows a
 * non-cancelable progress dialog while ProgressTask runs on a new thread.
 */
package style_7.skinanalogclock_7;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import result.ImageLauncher;
import result.ImagePickRequest;
import result.LauncherHandle;
import result.LauncherRegistry;

import contract.ContractLauncher;
import contract.PickContract;
import contract.PickImageContract;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import app.gartavo.BaseSettingsActivity;
import app.gartavo.WidgetUtils;

import runner.ProgressTask;

import callback.ResultCallback;

import util.ClockHelper;

public class SetImage extends BaseSettingsActivity {
    /**
     * Bitmap shown in the preview over the background color; null when none is loaded, and
     * recycled on reset before it is dropped.
     */
    public Bitmap backgroundBitmap = null;
    public ImageLauncher imageLauncher;

    @Override
    public final int getLayoutResId() {
        return R.layout.set_image;
    }

    public final void updatePreview() {
        ImageView imageView = findViewById(R.id.iv_back);
        imageView.setImageBitmap(this.backgroundBitmap);
        imageView.setBackgroundColor(this.clock.settings.backgroundColor);
        imageView.invalidate();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.reset:
                this.clock.settings.skinName = "";
                if (this.backgroundBitmap != null) {
                    backgroundBitmap.recycle();
                    backgroundBitmap = null;
                }
                updatePreview();
                break;
            case R.id.select: {
                ImagePickRequest request = new ImagePickRequest();
                request.mediaType = PickImageContract.INSTANCE;
                // Launch the image picker through the launcher's registry
                LauncherHandle handle = (LauncherHandle) this.imageLauncher;
                // The request code stored for the launcher's key is looked up; a missing entry
                // means the launcher was never registered and raises IllegalStateException. The
                // key goes into launchedKeys before onLaunch and is taken out again if onLaunch
                // throws, so a failed launch leaves no key behind before the exception is
                // rethrown.
                LauncherRegistry registry = handle.registry;
                LinkedHashMap keyToRequestCode = registry.keyToRequestCode;
                String key = handle.key;
                Object requestCode = keyToRequestCode.get(key);
                PickContract contract = handle.contract;
                if (requestCode == null) {
                    String message = "Attempting to launch an unregistered ActivityResultLauncher with contract " + contract
                            + " and input " + request
                            + ". You must ensure the ActivityResultLauncher is registered before calling launch().";
                    throw new IllegalStateException(message);
                }
                int intValue = ((Number) requestCode).intValue();
                ArrayList launchedKeys = registry.launchedKeys;
                launchedKeys.add(key);
                try {
                    registry.onLaunch(intValue, contract, request);
                } catch (Exception e) {
                    launchedKeys.remove(key);
                    throw e;
                }
                break;
            }
            case R.id.ok:
                // Saving starts only when skinName is non-null; ClockHelper.notifyChanged runs
                // before the thread starts, and the dialog is handed to ProgressTask.
                if (this.clock.settings.skinName != null) {
                    ProgressDialog dialog = new ProgressDialog(this);
                    dialog.setMessage(getString(R.string.saving));
                    dialog.setCancelable(false);
                    dialog.show();
                    ClockHelper.notifyChanged(this);
                    new Thread(new ProgressTask(this, 13, dialog)).start();
                }
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.backgroundBitmap = WidgetUtils.loadBitmap(this, this.clock.settings.skinName);
        updatePreview();
        // Registered in onCreate after super.onCreate, so the launcher exists before any select
        // click can reach it.
        this.imageLauncher = registerForActivityResult(new ContractLauncher(), new ResultCallback(10, this));
    }
}
