/*
 * Reads the widget id from the launching intent, shows the stored theme and second-hand choice for
 * that id, and on the OK click writes both back, refreshes that widget through WidgetUtils and
 * returns the id with RESULT_OK.
 */
package style_7.skinanalogclock_7;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;

import app.gartavo.WidgetUtils;

/**
 * Configures one widget: its theme (0 to 19, used below API 31) and its second hand. Stored on
 * OK; without a widget id the screen closes at once as cancelled.
 */
public class ActivityWidgetConfig extends Activity {
    public int appWidgetId;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A launch without the extra yields INVALID_APPWIDGET_ID, which the check below catches.
        appWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setContentView(R.layout.widget_config);
        // Keys end in the widget id, e.g. widget_theme7 for widget 7, so each widget keeps its own
        // values; unset ones give theme 0 and a shown second hand.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        ((SeekBar) findViewById(R.id.theme)).setProgress(pref.getInt("widget_theme" + appWidgetId, 0));
        ((CheckBox) findViewById(R.id.second_hand_widget)).setChecked(pref.getBoolean("second_hand_widget" + appWidgetId, true));
    }

    public void onClick(View v) {
        // Clicks on any other view do nothing, and the screen stays open.
        if (v.getId() == R.id.ok) {
            PreferenceManager.getDefaultSharedPreferences(this).edit()
                    .putInt("widget_theme" + appWidgetId, ((SeekBar) findViewById(R.id.theme)).getProgress())
                    .putBoolean("second_hand_widget" + appWidgetId, ((CheckBox) findViewById(R.id.second_hand_widget)).isChecked())
                    .apply();
            // apply() has already updated the in-memory preferences, so the refreshed widget reads
            // the new values.
            WidgetUtils.updateWidgets(this, appWidgetId);
            // The widget host expects the same id back in the result extra.
            setResult(RESULT_OK, new Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId));
            finish();
        }
    }
}
