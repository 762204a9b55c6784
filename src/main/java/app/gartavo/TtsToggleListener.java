/*
 * Sets one speech option on the activity's clock settings by mode: 0 for double-tap speech, any
 * other value for higher volume. Only the in-memory settings change here.
 */
package app.gartavo;

import android.widget.CompoundButton;

import style_7.skinanalogclock_7.SetTimeToSpeech;

/** 読み上げの設定のスイッチが変化したときの処理 */
public final class TtsToggleListener implements CompoundButton.OnCheckedChangeListener
{
	public final int mode;
	public final SetTimeToSpeech activity;


	public TtsToggleListener(SetTimeToSpeech activity, int whichOne)
	{
		mode = whichOne;
		this.activity = activity;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
	{
		switch (mode)
		{
		case 0:
			activity.clock.settings.ttsDoubleTap = isChecked;
			break;

		default:
			activity.clock.settings.ttsHighVolume = isChecked;
			break;
		}
	}
}
