/*
 * Holds the clock's appearance, speech and floating-window settings and fills them from the
 * default shared preferences. faceDiameter turns the size percentage into the pixel diameter the
 * renderer uses.
 */
package app.gartavo;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

/** 時計の設定を保持する */
public final class ClockSettings
{
	public boolean showSecondHand;	// 秒針の表示
	public int backgroundColor;	// 背景色
	public int handsColor;	// 時針と分針の色
	public int secondHandColor;
	public int size;	// 文字盤の大きさ(100分率)
	public int offsetX;	// 文字盤のX方向のオフセット
	public int offsetY;	// 文字盤のY方向のオフセット
	public int backIndex = -1;	// 背景画像の番号

	public boolean flagUnused;
	public boolean ttsHighVolume;	// 読み上げ音量を上げる
	public boolean ttsDoubleTap;	// ダブルタップで読み上げる
	public int ttsInterval;			// 時刻読み上げの間隔
	public String skinName;

	public boolean topmostOn;			// トップモストの有効・無効
	public int topmostSize;				// トップモストのサイズ
	public int topmostX, topmostY;		// トップモストの座標
	public int topmostStyle;


	/** 設定を読み込む。isInitialがfalseのときは大きさと位置を既定値にする */
	public final void load(Context context, boolean isInitial)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		showSecondHand = pref.getBoolean("show_second_hand", true);
		// The stored value is OR-ed with 0xFF000000, so the loaded colour is opaque whatever alpha
		// was saved; the same holds for the two hand colours.
		backgroundColor = 0xFF000000 | pref.getInt("color_back", 0x00E0FFE0);
		handsColor = 0xFF000000 | pref.getInt("color_hands", 0x00000000);
		secondHandColor = 0xFF000000 | pref.getInt("color_second_hand", 0x00FF0000);
		backIndex = pref.getInt("back_index", 0);
		ttsDoubleTap = pref.getBoolean("tts_double_tap", true);
		ttsInterval = pref.getInt("tts_by_interval", 0);
		ttsHighVolume = pref.getBoolean("tts_high_sound_volume", true);
		if (isInitial)
		{
			// size is a percentage of the bitmap width used by faceDiameter; 97 is the fallback
			// here and in the reset branch.
			size = pref.getInt("size", 97);
			offsetX = pref.getInt("dx", 0);
			offsetY = pref.getInt("dy", 0);
		}
		else
		{
			size = 97;
			offsetX = 0;
			offsetY = 0;
		}
		topmostOn = pref.getBoolean("topmost_on", false);
		topmostSize = pref.getInt("topmost_size", 64);
		topmostX = pref.getInt("topmost_x", -1);
		topmostY = pref.getInt("topmost_y", 0);
	}


	/** 描画時の文字盤のサイズを計算する（常に奇数） */
	public final int faceDiameter(Bitmap faceBitmap)
	{
		// Two pixels are removed before scaling. For width 402 and size 97, 400*97/100 = 388,
		// which is even, so 387 is returned. For width 500, 498*97/100 = 483 is already odd and is
		// kept.
		int diameter = (faceBitmap.getWidth() - 2) * size / 100;
		if ((diameter & 0x01) == 0x00)
			diameter--;

		return diameter;
	}
}
