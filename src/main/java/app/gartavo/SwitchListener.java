/*
 * Handles two switches chosen by mode. 0 toggles the second hand on a SetShow activity, and any
 * other value turns the floating topmost clock on or off from a SetTopmost activity. The activity
 * passed in must match the mode, because it is cast to that type.
 */
package app.gartavo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.CompoundButton;
import android.widget.Toast;

import style_7.skinanalogclock_7.R;
import style_7.skinanalogclock_7.ServiceTopmost;
import style_7.skinanalogclock_7.SetShow;
import style_7.skinanalogclock_7.SetTopmost;

/** スイッチをタップしたときの処理 */
public final class SwitchListener implements CompoundButton.OnCheckedChangeListener
{
	public final int mode;
	public final Activity activity;


	public SwitchListener(Activity a, int whichOne)
	{
		mode = whichOne;
		activity = a;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (mode)
		{
		case 0:
			final SetShow ss = (SetShow)activity;
			ss.beginEdit();
			ss.clock.settings.showSecondHand = isChecked;
			ss.endEdit();
			break;

		default:
			// The overlay permission check applies from API 23. Without the permission, the switch
			// is turned back off and the system permission screen for this package is opened.
			if (isChecked && Build.VERSION.SDK_INT > 22
					&& !Settings.canDrawOverlays(activity))
			{
				// オーバーレイ権限がなければ設定画面を開く
				buttonView.setChecked(false);
				// The setChecked(false) above calls this listener again with isChecked false; that
				// call saves the off state and runs the code below.
				try
				{
					activity.startActivity(new Intent(
							Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
							Uri.parse("package:" + activity.getPackageName())));
				}
				catch (ActivityNotFoundException e)
				{
					// Shown when no activity handles the permission screen.
					Toast.makeText(activity, R.string.not_supported, Toast.LENGTH_LONG).show();
				}
				break;
			}

			// The choice is saved before the service is started.
			PreferenceManager.getDefaultSharedPreferences(activity)
				.edit().putBoolean("topmost_on", isChecked).apply();
			ServiceTopmost.start(activity);

			// トップモスト無効ならサイズ設定を無効にする
			((SetTopmost)activity).sizeControl.setEnabled(((SetTopmost)activity).topmostSwitch.isChecked());
			// The size controls follow the switch's actual state, read back from the switch rather
			// than from isChecked.
			activity.findViewById(R.id.tv_size).setEnabled(
					((SetTopmost)activity).topmostSwitch.isChecked());
			break;
		}
	}
}
