/*
 * Builds the RemoteViews of each analog clock widget: onUpdate pushes one per widget id, and
 * createRemoteViews picks a dial layout, makes a tap open the app, and from Android 12 sets the
 * second-hand image and hand tints from ClockSettings and per-widget preference keys suffixed with
 * the id.
 */
package style_7.skinanalogclock_7;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Icon;
import android.graphics.drawable.VectorDrawable;
import android.os.Build;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import app.gartavo.ClockSettings;

public class AppWidgetProviderStandard extends AppWidgetProvider {

	public void onUpdate(Context c, AppWidgetManager am, int[] appWidgetIds) {
		super.onUpdate(c, am, appWidgetIds);
		for (int widgetId : appWidgetIds) {
			am.updateAppWidget(widgetId, createRemoteViews(c, widgetId));
		}
	}

	/** Builds the views of one widget; id 0 (the preview) reads the defaults. */
	public static RemoteViews createRemoteViews(Context c, int widgetId) {
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(c);
		ClockSettings conf = new ClockSettings();
		conf.load(c, false);
		int theme;
		// From Android 12 the dial follows the global back index and ignores the widget id; older
		// versions read a per-widget theme key that defaults to 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
			theme = conf.backIndex;
		else
			theme = p.getInt("widget_theme" + widgetId, 0);
		// The theme number is zero-padded to pick a layout by name, e.g. theme 3 resolves to
		// layout dial_03.
		RemoteViews rv = new RemoteViews("style_7.skinanalogclock_7", c.getResources().getIdentifier(
				"dial_" + String.format("%02d", theme), "layout", c.getPackageName()));
		int flag = PendingIntent.FLAG_IMMUTABLE;
		// A tap opens the app's launch activity, and every widget uses request code 0.
		rv.setOnClickPendingIntent(R.id.ac, PendingIntent.getActivity(c, 0,
				c.getPackageManager().getLaunchIntentForPackage(c.getPackageName()), flag));

		if (Build.VERSION.SDK_INT >= 31) {
			// The per-widget switch defaults to on; when it is off, or the bitmap allocation
			// fails, inner stays null and null is set as the second-hand icon.
			boolean secondHandSupported = p.getBoolean("second_hand_widget" + widgetId, true);
			Icon inner = null;
			if (secondHandSupported) {
				try {
					// The 1024 by 1024 ARGB_8888 bitmap takes 4 MiB, and the vector hand is scaled
					// to fill it.
					Bitmap bitmap = Bitmap.createBitmap(1024, 1024, Bitmap.Config.ARGB_8888);
					Canvas canvas = new Canvas(bitmap);
					VectorDrawable vectorDrawable = (VectorDrawable) c.getDrawable(R.drawable.hand_sec);
					vectorDrawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
					vectorDrawable.draw(canvas);
					inner = Icon.createWithBitmap(bitmap);
				} catch (OutOfMemoryError e) {
					// without memory for the bitmap the widget is shown without a second hand
				}
			}
			rv.setIcon(R.id.ac, "setSecondHand", inner);
			// Alpha is forced to 0xD0 over the stored RGB, e.g. 0xFF112233 becomes 0xD0112233;
			// hour and minute both use handsColor.
			rv.setColorStateList(R.id.ac, "setSecondHandTintList", ColorStateList.valueOf(conf.secondHandColor & 0x00FFFFFF | 0xD0000000));
			rv.setColorStateList(R.id.ac, "setMinuteHandTintList", ColorStateList.valueOf(conf.handsColor & 0x00FFFFFF | 0xD0000000));
			rv.setColorStateList(R.id.ac, "setHourHandTintList", ColorStateList.valueOf(conf.handsColor & 0x00FFFFFF | 0xD0000000));
		}
		return rv;
	}

}
