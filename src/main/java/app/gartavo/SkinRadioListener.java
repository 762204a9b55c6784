/*
 * Stores the position of the checked radio button as the background image index, inside the
 * activity's beginEdit and endEdit.
 */
package app.gartavo;

import android.view.View;
import android.widget.RadioGroup;

import style_7.skinanalogclock_7.SetSkin;

/** 背景画像の選択を決定した時の処理 */
public final class SkinRadioListener implements RadioGroup.OnCheckedChangeListener
{
	public final SetSkin activity;


	public SkinRadioListener(SetSkin a)
	{
		activity = a;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId)
	{
		activity.beginEdit();
		final View checkedRadioButton = group.findViewById(checkedId);
		// The index counts every child of the group, so button order in the layout decides which
		// clock drawable is loaded.
		activity.clock.settings.backIndex = group.indexOfChild(checkedRadioButton);
		activity.endEdit();
	}
}
