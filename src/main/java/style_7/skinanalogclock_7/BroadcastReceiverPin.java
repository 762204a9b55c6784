/*
 * Forwards every received broadcast's extras to ActivityWidgetConfig, starting it in a new task
 * because a receiver context has no activity task.
 */
package style_7.skinanalogclock_7;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BroadcastReceiverPin extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		context.startActivity(new Intent(context, ActivityWidgetConfig.class).putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
	}
}
