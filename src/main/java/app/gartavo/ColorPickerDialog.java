/*
 * Lets the user pick an opaque RGB colour in a dialog fragment with three seek bars, a preview
 * swatch, a row of preset hues and a row of shades of one hue. The arguments give the title, a
 * request code and the starting colour. The starting colour slides the bars into place, and every
 * progress change repaints the preview. The shade row is filled by updateGradient from the first
 * preset whose shades contain the starting colour. On OK, ColorApplyListener reads currentColor
 * and requestCode; the colour being edited is saved when the fragment is recreated.
 */
package app.gartavo;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import style_7.skinanalogclock_7.R;

/** 色選択ダイアログ */
public final class ColorPickerDialog extends DialogFragment implements SeekBar.OnSeekBarChangeListener
{
	/** プリセットの色 */
	public final static int[] presetColors = new int[]{
			0xFF0000,	// red
			0xFF8000,	// orange
			0xFFFF00,	// yellow
			0x80FF00,	// yellow green
			0x00FF00,	// green
			0x00FF80,
			0x00FFFF,
			0x0080FF,
			0x0000FF,	// blue
			0x8000FF,	// violet
			0xFF00FF,	// magenta
			0xFF0080,	// pink
			0x808080,	// neutral
		};

	/**
	 * Inflated layout; updateGradient finds the shade row through it, so onCreateDialog must set
	 * it first.
	 */
	public View dialogView;

	/** 色見本用ビュー */
	public View colorView;

	public SeekBar redBar;
	public SeekBar greenBar;
	public SeekBar blueBar;

	/**
	 * Copied from the arguments; ColorApplyListener uses it to choose which setting to change.
	 */
	public int requestCode;


	/** グラデーションを生成して描画用のint配列を返す */
	public static int[] buildGradient(int base)
	{
		// MAX, the number of shades, equals the length of presetColors, which is also how many
		// shade views onCreateDialog adds; updateGradient reads one view per shade.
		final int
			ALPHA = 0xFF000000,	// 不透明に固定
			MAX = 13;

		// Forces the base colour opaque, since the presets carry no alpha.
		base |= ALPHA;

		// A one-row bitmap with one pixel per shade is painted with the gradient and then read
		// back pixel by pixel.
		final Bitmap bitmap = Bitmap.createBitmap(MAX, 1, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(bitmap);
		final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// 黒→基本色→白のグラデーション
		final int[] colors = new int[]{
				Color.BLACK, base, Color.WHITE
			};
		// With no stop positions the three colours are spaced evenly, so the base colour sits
		// midway, with black at the left end and white at the right.
		final LinearGradient shader = new LinearGradient(0, 0,	// 始点
				bitmap.getWidth(), 0,	// 終点
				colors,
				null,	// カラーストップ未指定
				Shader.TileMode.CLAMP);
		paint.setShader(shader);
		canvas.drawPaint(paint);

		// 無彩色かどうか
		final boolean isNeutral = Color.blue(base) == Color.red(base) && Color.blue(base) == Color.green(base);
		final int[] argb = new int[MAX];
		for (int i = 0; i < argb.length; i++)
		{
			int c = bitmap.getPixel(i, 0);
			// Only grey bases get exact black and white ends; other hues keep whatever the sampled
			// edge pixels are.
			if (isNeutral && (i == 0 || i == argb.length - 1))
				// 無彩色の場合は両端を純粋な黒と白にする
				c = i == 0 ? Color.BLACK : Color.WHITE;
			argb[i] = c;
		}

		// The scratch bitmap is freed before returning; only the array is kept.
		bitmap.recycle();
		return argb;
	}


	/** 選択した色を返す */
	public final int currentColor()
	{
		// Always opaque; each channel is the matching bar's current progress.
		return Color.argb(255, redBar.getProgress(), greenBar.getProgress(), blueBar.getProgress());
	}


	/** 各シークバーを滑らかにアニメーションさせる */
	public final void animateSeekBars(int color)
	{
		// Each bar animates from its current position to its target channel over 500 ms. Every
		// frame sets the progress, which repaints the preview through onProgressChanged.
		final ValueAnimator animR = ValueAnimator.ofInt(redBar.getProgress(), Color.red(color));
		animR.setDuration(500);
		animR.addUpdateListener(new SeekBarAnimListener(redBar));
		animR.start();

		final ValueAnimator animG = ValueAnimator.ofInt(greenBar.getProgress(), Color.green(color));
		animG.setDuration(500);
		animG.addUpdateListener(new SeekBarAnimListener(greenBar));
		animG.start();

		final ValueAnimator animB = ValueAnimator.ofInt(blueBar.getProgress(), Color.blue(color));
		animB.setDuration(500);
		animB.addUpdateListener(new SeekBarAnimListener(blueBar));
		animB.start();
	}


	/** グラデーションを更新する */
	public final void updateGradient(int base)
	{
		final int[] argb = buildGradient(base);
		final LinearLayout grad = dialogView.findViewById(R.id.gradient);
		for (int i = 0; i < argb.length; i++)
		{
			final int color = argb[i],
				oldColor;
			final View v = grad.getChildAt(i);
			// The previous colour is kept in the view's tag so the swatch can fade from it.
			// onCreateDialog tags every shade view with 0 first, so the first fade starts from
			// transparent.
			oldColor = ((Integer)v.getTag());
			v.setTag(color);
			// 要素名として色(RGB値の16進数表記)を設定する
			v.setContentDescription(Integer.toHexString(color & 0x00FFFFFF));
			// Tooltips need API 26 or later. They show the same hex text as the content
			// description, which drops alpha and leading zeros, so 0xFF0000FF becomes ff.
			if (Build.VERSION.SDK_INT >= 26)
				v.setTooltipText(Integer.toHexString(color & 0x00FFFFFF));
			
			// Animates the drawable's color property through ArgbEvaluator so the channels blend
			// smoothly over 500 ms.
			final Animator anim = ObjectAnimator.ofObject(
					(GradientDrawable)v.getBackground(),
					"color",
					new ArgbEvaluator(),
					oldColor, color
					);
			anim.setDuration(500);
			anim.start();
		}
	}


	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		final String title = getArguments().getString("title");
		requestCode = getArguments().getInt("request_code");
		// A colour saved by onSaveInstanceState takes priority over the argument, so an
		// in-progress choice survives recreation.
		final int initialColor = (savedInstanceState != null ? savedInstanceState : getArguments()).getInt("color");

		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		final LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(R.layout.pref_color, null);

		redBar = dialogView.findViewById(R.id.seekBarR);
		greenBar = dialogView.findViewById(R.id.seekBarG);
		blueBar = dialogView.findViewById(R.id.seekBarB);
		colorView = dialogView.findViewById(R.id.color_view);

		// The bars move to the initial color; the preview, painted with it when made below, follows
		// their progress updates.
		animateSeekBars(initialColor);

		redBar.setOnSeekBarChangeListener(this);
		greenBar.setOnSeekBarChangeListener(this);
		blueBar.setOnSeekBarChangeListener(this);

		// シークバーの色を白にする
		redBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		redBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		greenBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		greenBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		blueBar.getProgressDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
		blueBar.getThumb().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);

		// プリセットとグラデーションのビューを生成する
		final int minHeight = getResources().getDimensionPixelSize(R.dimen.dp_min);

		final LinearLayout preset = dialogView.findViewById(R.id.preset);
		final LinearLayout grad = dialogView.findViewById(R.id.gradient);
		final int weight = 1;	// 均等配置
		final LinearLayout.LayoutParams
			paramsW = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight),
			params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, weight);
		// Both layouts give weight 1, so the cells share the row equally. Only params adds a 1 dp
		// left gap, and it is used for every cell after the first.
		params.setMargins(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics())),
				0, 0, 0);	// 1dpの左マージンを付ける

		final PresetClickListener plistener = new PresetClickListener(this);
		final GradientClickListener glistener = new GradientClickListener(this);

		// 角丸を付ける
		final float radius = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
		// The preview starts at the initial colour directly, before any bar update repaints it.
		GradientDrawable gradv = new GradientDrawable();
		gradv.setCornerRadius(radius);
		gradv.setColor(initialColor);
		colorView.setBackground(gradv);

		int argb;
		// Each pass adds one preset cell and one shade cell, so both rows get presetColors.length
		// cells.
		for (int i = 0; i < presetColors.length; i++)
		{
			View pv = new View(dialogView.getContext());
			pv.setMinimumHeight(minHeight);
			final GradientDrawable background = new GradientDrawable();
			background.setCornerRadius(radius);
			// The preset colour is made opaque and stored in the tag as well as drawn.
			argb = presetColors[i] | 0xFF000000;
			background.setColor(argb);
			pv.setBackground(background);
			pv.setTag(argb);

			pv.setOnClickListener(plistener);
			pv.setContentDescription(Integer.toHexString(presetColors[i]));
			if (Build.VERSION.SDK_INT >= 26)
				pv.setTooltipText(Integer.toHexString(presetColors[i]));

			if (i == 0)
				preset.addView(pv, paramsW);
			else
				preset.addView(pv, params);

			pv = new View(dialogView.getContext());
			pv.setMinimumHeight(minHeight);
			final GradientDrawable gb = new GradientDrawable();
			gb.setCornerRadius(radius);
			pv.setBackground(gb);
			pv.setOnClickListener(glistener);
			// Tag 0 is the colour updateGradient first fades from; it must be an Integer because
			// updateGradient casts it.
			pv.setTag(0);

			if (i == 0)
				grad.addView(pv, paramsW);
			else
				grad.addView(pv, params);
		}

		// 初期値を探す
		int targetColor = -1;
		// Finds the first preset whose shade row contains the initial colour exactly, so the
		// shades shown match that colour; the labelled break leaves both loops at once.
		search:
		for (int i = 0; i < presetColors.length; i++)
		{
			final int[] argb_array = buildGradient(presetColors[i]);
			for (int j = 0; j < argb_array.length; j++)
			{
				if (argb_array[j] == initialColor)
				{
					targetColor = i;
					break search;
				}
			}
		}
		if (targetColor == -1) targetColor = 0;	// 見つからなければ先頭
		updateGradient(presetColors[targetColor]);

		// Back presses and outside taps do not dismiss the dialog; only OK, which applies the
		// colour, or Cancel, which closes without changes.
		setCancelable(false);
		return builder.setView(dialogView)
		.setTitle(title)
		.setPositiveButton(android.R.string.ok, new ColorApplyListener(this))
		.setNegativeButton(android.R.string.cancel, null)
		.create();
	}


	/**
	 * Fires for user drags and animation steps alike, so the preview always matches currentColor.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
	{
		((GradientDrawable)colorView.getBackground()).setColor(currentColor());
	}


	@Override
	public void onStartTrackingTouch(SeekBar seekBar)
	{
	}


	@Override
	public void onStopTrackingTouch(SeekBar seekBar)
	{
	}


	/**
	 * Stores the current bar colour under the key that onCreateDialog reads back.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		outState.putInt("color", currentColor());
	}
}
