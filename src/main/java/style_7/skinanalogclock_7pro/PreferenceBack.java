/*
 * Dialog preference for choosing a clock background. When the dialog view is bound, it adds one
 * radio button per drawable named clock0, clock1 and so on, each backed by a preview bitmap. On OK
 * it stores the chosen index as an int under the preference key. The radioGroup field carries the
 * group from binding to closing.
 */
package style_7.skinanalogclock_7pro;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import style_7.skinanalogclock_7.R;

public class PreferenceBack extends DialogPreference {

    RadioGroup radioGroup;

    public PreferenceBack(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        Resources r = view.getResources();
        int currentIndex = getSharedPreferences().getInt(getKey(), 0);
        RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.WRAP_CONTENT);
        radioGroup = view.findViewById(R.id.radio_group);
        DisplayMetrics displayMetrics = r.getDisplayMetrics();
        // Previews scale with the smaller screen side. On a 1080x1920 screen, bmpSize is 360 and
        // each preview bitmap is 480x360, with the clock image drawn into its right-hand 360x360
        // square.
        int coordSize = Math.min(displayMetrics.widthPixels, displayMetrics.heightPixels);
        int bmpSize = coordSize / 3;
        int bitmapWidth = bmpSize + bmpSize / 3;
        // The loop stops at the first missing name, so at most ten skins, clock0 to clock9, are
        // listed, and a gap in the numbering ends the list.
        for (int i = 0; i < 10; i++) {
            int id = r.getIdentifier("clock" + i, "drawable", view.getContext().getPackageName());
            if (id == 0)
                break;
            Bitmap back = Bitmap.createBitmap(bitmapWidth, bmpSize, Bitmap.Config.ARGB_8888);
            Bitmap backClock = BitmapFactory.decodeResource(r, id);
            Canvas canvas = new Canvas(back);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The whole source image is scaled into the destination square, whatever its own size.
            Rect src = new Rect(0, 0, backClock.getWidth(), backClock.getHeight());
            Rect dest = new Rect(bitmapWidth - bmpSize, 0, back.getWidth(), back.getHeight());
            canvas.drawBitmap(backClock, src, dest, paint);
            RadioButton addRadioButton = new RadioButton(view.getContext());
            // Button ids are the skin index offset by 100
            addRadioButton.setId(i + 100);
            // The stored index, 0 when none is stored, decides which button starts checked.
            addRadioButton.setChecked(i == currentIndex);
            addRadioButton.setHeight(bmpSize);
            addRadioButton.setWidth(bmpSize);
            addRadioButton.setBackgroundDrawable(new BitmapDrawable(r, back));
            radioGroup.addView(addRadioButton, params);
        }
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            // Subtracting 100 undoes the id offset, so button id 103 is saved as index 3.
            int selected = radioGroup.getCheckedRadioButtonId() - 100;
            SharedPreferences.Editor editor = getEditor();
            editor.putInt(getKey(), selected);
            editor.commit();
        }
    }
}
