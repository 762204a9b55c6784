/*
 * Turns this launcher activity on or off at runtime through the package manager; DONT_KILL_APP
 * keeps the running app process alive while its component state changes.
 */
package style_7.skinanalogclock_7;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

public class ActivityFullScreenLauncher extends style_7.skinanalogclock_7pro.Main {

	public static void setEnabled(Context context, boolean enable) {
		context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, ActivityFullScreenLauncher.class),
				enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED : PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);
	}
}
