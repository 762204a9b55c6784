/*
 * Applies the colour chosen in a ColorPickerDialog to the SetColor activity's clock settings when
 * OK is pressed. It picks the setting from the dialog's request code and wraps the change in
 * beginEdit and endEdit.
 */
package app.gartavo;

import android.animation.ObjectAnimator;
import android.content.DialogInterface;

import style_7.skinanalogclock_7.R;
import style_7.skinanalogclock_7.SetColor;

/** ダイアログのOKボタンをタップしたときの動作 */
public final class ColorApplyListener implements DialogInterface.OnClickListener
{
	public final ColorPickerDialog dialog;


	public ColorApplyListener(ColorPickerDialog dialog)
	{
		this.dialog = dialog;
	}


	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		final ColorPickerDialog picker = this.dialog;
		SetColor activity = (SetColor)picker.getActivity();
		// The fragment may no longer be attached to an activity; nothing changes in that case.
		if (activity == null)
			return;

		int requestCode = picker.requestCode;
		int value = picker.currentColor();
		activity.beginEdit();
		switch (requestCode)
		{
		case R.id.color_back:	// 背景色
			// Array elements are evaluated left to right, so the array holds the old colour and
			// then the new one, which is assigned to the setting as a side effect.
			final int[] argb = new int[]{
				activity.clock.settings.backgroundColor,
				activity.clock.settings.backgroundColor = value
				};
			// The background view fades from the old colour to the new one over 750 ms.
			final ObjectAnimator anim = ObjectAnimator.ofArgb(activity.findViewById(R.id.iv_back),
					"backgroundColor", argb);
			anim.setDuration(750);
			anim.start();
			break;
		case R.id.hands:	// 針の色
			activity.clock.settings.handsColor = value;
			break;
		case R.id.second_hand:	// 秒針の色
			activity.clock.settings.secondHandColor = value;
			break;
		}
		// Runs for any request code, including one that matched no case.
		activity.refreshColors();
		activity.endEdit();
	}
}
