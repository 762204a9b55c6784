/*
 * Draws an analog clock into square off-screen bitmaps and places the result on a target canvas.
 * ensureBitmaps sizes three equal bitmaps to the shorter view side. loadBackground scales a
 * drawable into backgroundBitmap. drawFace copies that background into faceBitmap and adds the
 * hour and minute hands. renderFrame layers the second hand onto a copy in renderBitmap when the
 * second hand is shown, and drawCentered blits the chosen bitmap with the user's offset. All
 * drawing shares one bufferCanvas and paint, so each method re-targets the canvas with setBitmap
 * before it draws.
 */
package app.gartavo;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.Calendar;

/** 時計の画像を描画する */
public final class ClockRenderer
{
	/** バッテリー状態変化のインテントフィルタ */
	private static final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);

	/** ビットマップの大きさの下限 */
	public static int minBitmapSize;

	public static boolean initialized;

	public Bitmap faceBitmap;	// 秒針以外
	public Bitmap backgroundBitmap;
	public Bitmap renderBitmap;	// 秒針付き時計

	public int cachedWidth = -1;		// ビットマップを作り直すと-1に戻る
	public int cachedHeight = -1;
	public int lastMinute = -1, lastSecond;	// the minute and second last drawn

	public final Canvas bufferCanvas;	// ビットマップへの描画用
	/**
	 * Shared by the background blit and every hand; drawHand resets it at the start of each hand.
	 */
	public final Paint paint;
	public final Rect srcRect;		// 描画のたびに再利用する
	public final RectF dstRect;


	public ClockRenderer()
	{
		bufferCanvas = new Canvas();
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		srcRect = new Rect();
		dstRect = new RectF();
	}


	/** 描画用のビットマップを必要に応じて作り直す */
	public final void ensureBitmaps(final int w, final int h)
	{
		// The bitmaps are square, so only the shorter side counts; a 1080x1920 view gives 1080.
		final int size = Math.min(w, h);

		// If the width matches the current face bitmap, the existing bitmaps are reused.
		if (faceBitmap != null && size == faceBitmap.getWidth())
			return;

		// All three are recycled before new ones are made, so their pixel memory is released ahead
		// of the new allocations.
		if (faceBitmap != null)
		{
			faceBitmap.recycle();
			faceBitmap = null;
		}
		if (renderBitmap != null)
		{
			renderBitmap.recycle();
			renderBitmap = null;
		}
		if (backgroundBitmap != null)
		{
			backgroundBitmap.recycle();
			backgroundBitmap = null;
		}

		// Small views still get at least minBitmapSize pixels per side.
		int sizeToUse = size;
		if (sizeToUse < minBitmapSize)
			sizeToUse = minBitmapSize;

		try
		{
			// All three share one size; drawFace's source rectangle and renderFrame's copy at 0,0
			// depend on that.
			faceBitmap = Bitmap.createBitmap(sizeToUse, sizeToUse, Bitmap.Config.ARGB_8888);
			backgroundBitmap = Bitmap.createBitmap(sizeToUse, sizeToUse, Bitmap.Config.ARGB_8888);
			renderBitmap = Bitmap.createBitmap(sizeToUse, sizeToUse, Bitmap.Config.ARGB_8888);
		}
		catch (OutOfMemoryError e)
		{
			// メモリ不足のときは下限の大きさで作る
			faceBitmap = Bitmap.createBitmap(minBitmapSize, minBitmapSize, Bitmap.Config.ARGB_8888);
			backgroundBitmap = Bitmap.createBitmap(minBitmapSize, minBitmapSize, Bitmap.Config.ARGB_8888);
			renderBitmap = Bitmap.createBitmap(minBitmapSize, minBitmapSize, Bitmap.Config.ARGB_8888);
		}

		// Resetting to -1 marks the new bitmaps as empty; backgroundBitmap in particular has no
		// image until loadBackground runs again.
		cachedWidth = -1;
	}


	/**
	 * ビットマップをオフセットを考慮して中央に描画する。
	 * @param canvas 描画先のキャンバス
	 * @param settings 各種設定
	 * @param bitmap 描画するビットマップ
	 */
	public final static void drawCentered(final android.graphics.Canvas canvas, final ClockSettings settings, final Bitmap bitmap)
	{
		final int size = bitmap.getHeight();
		// The free margin, canvas width minus face diameter, is scaled by offsetX/200 and added to
		// the centred position. For example, canvas 1080, bitmap 1000, diameter 967 and offsetX 50
		// give 113*50/200 = 28, plus (1080-1000)/2 = 40, so x = 68. Integer division truncates.
		final int x = (canvas.getWidth() - settings.faceDiameter(bitmap)) * settings.offsetX / 200
			+ (canvas.getWidth() - size) / 2;
		// Same calculation on the vertical axis, using offsetY.
		final int y = (canvas.getHeight() - settings.faceDiameter(bitmap)) * settings.offsetY / 200
			+ (canvas.getHeight() - size) / 2;
		canvas.drawBitmap(bitmap, x, y, null);
	}


	/** 文字盤と時針・分針を描画する */
	public final void drawFace(
			final Bitmap bitmap_to_use,
			final ClockSettings settings)
	{
		// The face can be smaller than the bitmap, so the background is scaled into a centred
		// square of this diameter rather than into the whole bitmap.
		final int diameterB = settings.faceDiameter(bitmap_to_use);
		final float
			centerB = bitmap_to_use.getHeight() / 2.0f,
			radiusB = diameterB / 2.0f;
		bitmap_to_use.eraseColor(Color.TRANSPARENT);
		bufferCanvas.setBitmap(bitmap_to_use);

		// The source rectangle takes this bitmap's dimensions but is applied to backgroundBitmap;
		// that works because ensureBitmaps makes both the same size.
		srcRect.set(0, 0,
				bitmap_to_use.getWidth(),
				bitmap_to_use.getHeight());
		dstRect.set(
				centerB - radiusB,
				centerB - radiusB,
				centerB + radiusB,
				centerB + radiusB);
		bufferCanvas.drawBitmap(backgroundBitmap, srcRect, dstRect, paint);

		// The hour hand goes first so the minute hand and its centre dot are drawn over it.
		drawHand(0, bitmap_to_use, settings);
		drawHand(1, bitmap_to_use, settings);
	}	// drawFace


	/** 針を描画する（0:時針, 1:分針, 2:秒針） */
	public final void drawHand(
			final int which_one,
			final Bitmap bitmap_to_use,
			final ClockSettings settings)
	{
		// Re-targeted on every call because renderFrame points bufferCanvas at renderBitmap for
		// the second hand.
		bufferCanvas.setBitmap(bitmap_to_use);
		final int width = settings.faceDiameter(bitmap_to_use);
		final float
			center = bitmap_to_use.getHeight() / 2.0f,
			radius = width / 2.0f,
			degree;

		// The time is read fresh for each hand, in the default time zone.
		final Calendar calendar = Calendar.getInstance();
		// Clears the stroke width, shadow and alpha left by the previous hand.
		paint.reset();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		paint.setStrokeCap(Paint.Cap.ROUND);	// 針の端を丸くする
		paint.setColor(which_one == 2 ?
				settings.secondHandColor : settings.handsColor);
		// Shadow blur and offset scale with the face; a 967-pixel face gives a blur of about 6.4
		// and an offset of about 4.8 pixels.
		paint.setShadowLayer(width / 150.0f, width / 200.0f, width / 200.0f, 0x40000000);

		if (which_one == 0)
		{
			// 時針のときは中心に透明な円を描く
			paint.setAlpha(0);
			bufferCanvas.drawCircle(center, center, radius * 0.05f, paint);
			paint.setAlpha(0xFF);
		}

		if (which_one == 0)
		{
			// The hour angle includes the minutes, so the hand moves between hour marks; at 3:30
			// it is (3 + 0.5) * 30 = 105 degrees. HOUR is the 12-hour field, 0 to 11.
			degree = (float)Math.toRadians((calendar.get(Calendar.HOUR)
				+ calendar.get(Calendar.MINUTE) / 60.0f) * 360.0f / 12.0f);
		}
		else if (which_one == 1)
		{
			// Six degrees per minute with seconds ignored, so the minute hand steps once a minute.
			degree = (float)Math.toRadians(calendar.get(Calendar.MINUTE) * 6);
		}
		else if (which_one == 2)
		{
			// Six degrees per second; 15 seconds gives 90 degrees.
			degree = (float)Math.toRadians(calendar.get(Calendar.SECOND) * 6);
		}
		else
		{
			degree = 0;
		}

		// Hands are drawn at alpha 0xC0, about 75% opaque; the centre dots below switch back to
		// full opacity.
		paint.setAlpha(0xC0);
		final float dotRatio;	// 中心の円の半径の比率
		float x_handle, y_handle;

		// 秒針
		if (which_one == 2)
		{
			final float r = radius * 0.8f;
			// Angles run clockwise from twelve. x adds the sine and y subtracts the cosine because
			// screen y grows downward, so at 90 degrees the tip is at (center + r, center).
			x_handle = (float)Math.sin(degree) * r + center;
			y_handle = center - r * (float)Math.cos(degree);
			paint.setStrokeWidth(radius / 50);
			bufferCanvas.drawLine(x_handle, y_handle, center, center, paint);

			// 中心から反対側に出る部分
			final float r2 = radius * 0.25f;
			// Adding pi points the short tail straight opposite the main hand.
			final double opposite = (float)(degree + Math.PI);
			x_handle = (float)Math.sin(opposite) * r2 + center;
			y_handle = center - r2 * (float)Math.cos(opposite);
			// The tail is twice as thick as the main hand: radius/25 against radius/50.
			paint.setStrokeWidth(radius / 25);
			bufferCanvas.drawLine(x_handle, y_handle, center, center, paint);
			paint.clearShadowLayer();
			paint.setAlpha(0xFF);
			dotRatio = 0.035f;
		}
		else
		{
			// The hour hand is 4% of the diameter thick and 53% of the radius long; the minute
			// hand is 2.5% thick and 77% long.
			final float
				r_width = width * (which_one == 0 ? 0.04f : 0.025f),
				r = (which_one == 0 ? 0.53f : 0.77f) * radius;
			x_handle = (float)Math.sin(degree) * r + center;
			y_handle = center - r * (float)Math.cos(degree);

			paint.setStrokeWidth(r_width);
			bufferCanvas.drawLine(x_handle, y_handle, center, center, paint);

			// 中心の円は分針と秒針のときだけ描く
			if (which_one != 1)
				return;
			paint.clearShadowLayer();
			paint.setAlpha(0xFF);
			dotRatio = 0.05f;
		}
		// Reached only for the minute and second hands; the dot covers the point where the hands
		// meet, with a radius of 5% or 3.5% of the face radius.
		bufferCanvas.drawCircle(center, center, radius * dotRatio, paint);
	}	// drawHand()


	/** 秒針を表示する場合は秒針を重ねたビットマップを返す */
	public final Bitmap renderFrame(final ClockSettings settings)
	{
		// Without a second hand the face bitmap is returned as is, with no copy.
		Bitmap bitmap_to_use = faceBitmap;

		if (settings.showSecondHand)
		{
			// The face is copied fresh each frame so earlier second-hand positions do not remain.
			renderBitmap.eraseColor(Color.TRANSPARENT);
			bufferCanvas.setBitmap(renderBitmap);
			bufferCanvas.drawBitmap(faceBitmap, 0, 0, null);
			drawHand(2, renderBitmap, settings);

			bitmap_to_use = renderBitmap;
		}

		return bitmap_to_use;
	}


	/** 背景画像を読み込んで描画する */
	public final void loadBackground(Context context, ClockSettings settings)
	{
		// Does nothing until ensureBitmaps has created the bitmap.
		if (backgroundBitmap != null)
		{
			backgroundBitmap.eraseColor(Color.TRANSPARENT);
			// Backgrounds are drawable resources named clock plus backIndex, looked up by name in
			// this package.
			final int res = context.getResources().getIdentifier("clock" + settings.backIndex, "drawable", context.getPackageName());
			final Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), res);
			bufferCanvas.setBitmap(backgroundBitmap);

			// The whole decoded image is stretched to fill the bitmap, without keeping its aspect
			// ratio.
			srcRect.set(0, 0, bmp.getWidth(), bmp.getHeight());
			dstRect.set(0, 0, backgroundBitmap.getWidth(), backgroundBitmap.getHeight());
			bufferCanvas.drawBitmap(bmp, srcRect, dstRect, paint);

			// The decoded image is needed only for this one draw, so its memory is released at
			// once.
			bmp.recycle();
		}
	}
}
