/*
 * Copies each frame of an integer ValueAnimator into a seek bar's progress; the cast to Integer
 * requires an animator built with ofInt.
 */
package app.gartavo;

import android.animation.ValueAnimator;
import android.widget.ProgressBar;
import android.widget.SeekBar;

/** シークバーのアニメーションの処理 */
public final class SeekBarAnimListener implements ValueAnimator.AnimatorUpdateListener
{
	public final ProgressBar bar;


	public SeekBarAnimListener(SeekBar bar)
	{
		this.bar = bar;
	}


	@Override
	public final void onAnimationUpdate(ValueAnimator animation)
	{
		int value = (Integer)animation.getAnimatedValue();
		// setProgress also notifies the bar's change listener.
		bar.setProgress(value);
	}

}
