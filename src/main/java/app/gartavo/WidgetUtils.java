/*
 * Static helpers for the widget and wallpaper: locating and decoding the background image, asking
 * the standard widget provider to refresh, choosing a store link prefix and, on API 35 and later,
 * publishing a home-screen widget preview. loadBitmap decodes either the private back.png or a
 * content URI downsampled toward the display size. Its failures return null instead of throwing.
 * updateWidgets broadcasts an update for one or all provider instances and then refreshes the
 * preview.
 */
package app.gartavo;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;
import android.widget.RemoteViews;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import style_7.skinanalogclock_7.AppWidgetProviderStandard;
import style_7.skinanalogclock_7.R;

public abstract class WidgetUtils {
    /**
     * Lives in app-private storage; drawBackImage checks that it exists before loading it.
     */
    public static File getBackImageFile(Context context) {
        return new File(context.getFilesDir(), "back.png");
    }

    /**
     * A null path reads back.png at full size, and an empty path returns null. Any other string is
     * opened as a content URI and decoded with a power-of-two sample size. A missing file, an
     * out-of-memory error or an I/O error returns null, as does an image that BitmapFactory cannot
     * decode.
     */
    public static Bitmap loadBitmap(Context context, String imagePath) {
        InputStream is = null;
        int sampleSize;
        if (imagePath == null) {
            File file = getBackImageFile(context);
            if (!file.exists()) {
                return null;
            }
            try {
                is = new FileInputStream(file);
            } catch (IOException e) {
                return null;
            }
            Bitmap bitmap = null;
            try (InputStream in = is) {
                bitmap = BitmapFactory.decodeStream(in, null, null);
            } catch (OutOfMemoryError | IOException e) {
            }
            return bitmap;
        } else if (imagePath.length() <= 0) {
            return null;
        } else {
            try {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                Point outPoint = new Point();
                display.getSize(outPoint);
                BitmapFactory.Options option = new BitmapFactory.Options();
                // The first pass reads only the bounds, so the sample size is chosen without
                // allocating pixels.
                option.inJustDecodeBounds = true;
                InputStream is2 = context.getContentResolver().openInputStream(Uri.parse(imagePath));
                if (is2 != null) {
                    BitmapFactory.decodeStream(is2, null, option);
                    sampleSize = 1;
                    // Doubles the sample until the sampled image is at most twice the display in
                    // each dimension. For a 4000x3000 image on a 1080x1920 display, 4000 exceeds
                    // 2160 at size 1, while 2000 and 1500 fit at size 2, so sampleSize is 2.
                    while (outPoint.x * 2 < option.outWidth / sampleSize || outPoint.y * 2 < option.outHeight / sampleSize) {
                        sampleSize *= 2;
                    }
                    is2.close();
                    // The bounds pass consumed the stream, so the URI is reopened for the real
                    // decode.
                    is2 = context.getContentResolver().openInputStream(Uri.parse(imagePath));
                    option.inSampleSize = sampleSize;
                    option.inJustDecodeBounds = false;
                    if (is2 != null) {
                        Bitmap bitmap2 = null;
                        try (InputStream in = is2) {
                            bitmap2 = BitmapFactory.decodeStream(in, null, option);
                        } catch (OutOfMemoryError | IOException e2) {
                        }
                        return bitmap2;
                    }
                    return null;
                }
                // A null stream from the resolver is sent to the IOException handler below, which
                // returns null.
                throw new IOException();
            } catch (OutOfMemoryError e) {
                return null;
            } catch (IOException e2) {
                return null;
            }
        }
    }

    public static void updateWidgets(Context context, int appWidgetId) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds;
        ComponentName componentName = new ComponentName(context.getPackageName(), AppWidgetProviderStandard.class.getName());
        // An id of 0 selects every placed instance of the standard provider.
        if (appWidgetId == 0) {
            appWidgetIds = manager.getAppWidgetIds(componentName);
        } else {
            appWidgetIds = new int[]{appWidgetId};
        }
        // No broadcast is sent when no instance exists, but the preview is still refreshed below.
        if (appWidgetIds.length > 0) {
            Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, AppWidgetProviderStandard.class);
            intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, appWidgetIds);
            context.sendBroadcast(intent);
        }
        if (Build.VERSION.SDK_INT >= 35) {
            updateWidgetPreview(context, false);
        }
    }

    public static String getMarketUrl(Context context) {
        int marketKind = context.getResources().getInteger(R.integer.market_kind);
        // market_kind values 1, 2 and 3 pick three specific store schemes; any other value falls
        // back to the Google Play web prefix.
        return marketKind != 1 ? marketKind != 2 ? marketKind != 3 ? "https://play.google.com/store/apps/details?id=" : "rustore://apps.rustore.ru/app/" : "appmarket://details?id=" : "samsungapps://ProductDetail/";
    }

    public static void updateWidgetPreview(Context context, boolean onlyReset) {
        if (Build.VERSION.SDK_INT >= 35) {
            AppWidgetManager manager = AppWidgetManager.getInstance(context);
            ComponentName widget = new ComponentName(context.getPackageName(), AppWidgetProviderStandard.class.getName());
            // With onlyReset a preview is generated only when none is set yet for the home screen.
            if (!onlyReset || manager.getWidgetPreview(widget, null, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN) == null) {
                RemoteViews rv = AppWidgetProviderStandard.createRemoteViews(context, 0);
                // A rejected preview is swallowed, so callers such as updateWidgets are not
                // interrupted.
                try {
                    manager.setWidgetPreview(widget, AppWidgetProviderInfo.WIDGET_CATEGORY_HOME_SCREEN, rv);
                } catch (IllegalArgumentException e) {
                }
            }
        }
    }
}
