/*
 * Lets the user pick three clock colors (background, hour and minute hands, second hand) through
 * ColorPickerDialog, and shows each current color as a tint on its button. A click on a color
 * button opens the dialog seeded with that color and keyed by the button id. Ok writes the three
 * colors to the default preferences, refreshes app widgets, notifies through ClockHelper and
 * closes.
 */
package style_7.skinanalogclock_7;

import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import app.gartavo.BaseSettingsActivity;
import app.gartavo.ColorPickerDialog;
import app.gartavo.ColorPickerListener;
import app.gartavo.WidgetUtils;

import util.ClockHelper;

public class SetColor extends BaseSettingsActivity implements ColorPickerListener {
    @Override
    public final int getLayoutResId() {
        return R.layout.set_color;
    }

    /**
     * Tints every non-null compound drawable of the button with SRC_IN, which keeps the drawable's
     * shape and replaces its color. The alpha byte is forced to opaque, so 0x00336699 is drawn as
     * 0xff336699.
     */
    public final void tintButton(int id, int backgroundColor) {
        Button button = findViewById(id);
        for (Drawable drawable: button.getCompoundDrawablesRelative()) {
            if (drawable != null) {
                PorterDuffColorFilter filter = new PorterDuffColorFilter(0xff000000 | backgroundColor, PorterDuff.Mode.SRC_IN);
                drawable.setColorFilter(filter);
            }
        }
    }

    public final void refreshColors() {
        tintButton(R.id.color_back, this.clock.settings.backgroundColor);
        tintButton(R.id.hands, this.clock.settings.handsColor);
        tintButton(R.id.second_hand, this.clock.settings.secondHandColor);
    }

    /**
     * Passes the title, the starting color and the request code as fragment arguments under title,
     * color and request_code; onClick passes the clicked button's id as the request code.
     */
    public final void dialogShow(int requestCode, int label, int color) {
        String title = getString(label);
        ColorPickerDialog dialog = new ColorPickerDialog();
        Bundle params = new Bundle();
        params.putString("title", title);
        params.putInt("color", color);
        params.putInt("request_code", requestCode);
        dialog.setArguments(params);
        dialog.show(getFragmentManager(), "color");
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_back:
                dialogShow(v.getId(), R.string.color_back, this.clock.settings.backgroundColor);
                break;
            case R.id.hands:
                dialogShow(v.getId(), R.string.hours_minutes, this.clock.settings.handsColor);
                break;
            case R.id.second_hand:
                dialogShow(v.getId(), R.string.second_hand, this.clock.settings.secondHandColor);
                break;
            case R.id.ok:
                SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit();
                edit.putInt("color_back", this.clock.settings.backgroundColor);
                edit.putInt("color_hands", this.clock.settings.handsColor);
                edit.putInt("color_second_hand", this.clock.settings.secondHandColor);
                edit.apply();
                WidgetUtils.updateWidgets(this, 0);
                ClockHelper.notifyChanged(this);
                finish();
                break;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.refreshColors();
        // From API 31 the hands and second-hand buttons are made visible; below that they keep
        // whatever visibility the layout gives them.
        if (Build.VERSION.SDK_INT >= 31) {
            findViewById(R.id.hands).setVisibility(View.VISIBLE);
            findViewById(R.id.second_hand).setVisibility(View.VISIBLE);
        }
    }
}
