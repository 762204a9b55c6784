/*
 * Offers twenty clock-face skins as radio buttons, each showing a scaled preview of a drawable
 * looked up by name, and preselects settings.backIndex. SkinRadioListener handles selection
 * changes. Ok saves the index as back_index, refreshes widgets and notifies through ClockHelper.
 */
package style_7.skinanalogclock_7;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import text.IconNameHelper;

import app.gartavo.BaseSettingsActivity;
import app.gartavo.SkinRadioListener;
import app.gartavo.WidgetUtils;

import util.ClockHelper;

public class SetSkin extends BaseSettingsActivity {
    @Override
    public final int getLayoutResId() {
        return R.layout.set_skin;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int previewSize = getResources().getDimensionPixelSize(R.dimen.preview_size);
        Canvas canvas = new Canvas();
        RadioGroup group = findViewById(R.id.rg);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect dst = new Rect(0, 0, previewSize, previewSize);
        // Each face resource is decoded at full size, drawn scaled into a previewSize square
        // through the one reused canvas, then recycled; only the square copy stays as the button
        // background.
        for (int i = 0; i < 20; i++) {
            RadioButton button = new RadioButton(this);
            Bitmap bitmap = Bitmap.createBitmap(previewSize, previewSize, Bitmap.Config.ARGB_8888);
            int resId = this.getResources().getIdentifier(IconNameHelper.iconName("clock", i), "drawable", this.getPackageName());
            Bitmap tmp = BitmapFactory.decodeResource(getResources(), resId);
            canvas.setBitmap(bitmap);
            canvas.drawBitmap(tmp, null, dst, paint);
            tmp.recycle();
            button.setBackground(new BitmapDrawable(getResources(), bitmap));
            group.addView(button);
        }
        // The child index equals backIndex, so backIndex has to fall in 0 to 19 for getChildAt to
        // return a button.
        RadioButton item = (RadioButton) group.getChildAt(this.clock.settings.backIndex);
        item.setChecked(true);
        // The listener is set after the preset check, so the initial selection does not go through
        // SkinRadioListener.
        group.setOnCheckedChangeListener(new SkinRadioListener(this));
        group.requestChildFocus(item, item);
    }

    public void onClick(View v) {
        if (v.getId() == R.id.ok) {
            SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
            edit.putInt("back_index", this.clock.settings.backIndex);
            edit.apply();
            WidgetUtils.updateWidgets(this, 0);
            ClockHelper.notifyChanged(this);
            finish();
        }
    }
}
