/*
 * Preference that stores a colour as a persisted int and shows it as a swatch in its widget
 * layout. A click opens ColorPickerDialog with this preference. setColor both saves the value and
 * repaints the swatch.
 */
package style_7.skinanalogclock_7pro;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import style_7.skinanalogclock_7.R;

public class PreferenceColor extends Preference {
    View colorView;
    public PreferenceColor(final Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.preference_color_widget);
        setOnPreferenceClickListener(new OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                new ColorPickerDialog(context, PreferenceColor.this);
                return false;
            }
        });
    }

    /**
     * Returns 0 when nothing is persisted.
     */
    public int getColor() {
        return getPersistedInt(0);
    }

    public void setColor(int color) {
        persistInt(color);
        // colorView is assigned only in onBindView, so setColor needs the row to have been bound
        // first.
        LinearLayout ll = (LinearLayout)colorView.findViewById(R.id.color);
        // Alpha is forced to opaque for display only: 0x00123456 is saved unchanged but painted as
        // 0xff123456.
        ll.setBackgroundColor(color | 0xff000000);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        colorView = view;
        setColor(getPersistedInt(0));
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInteger(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // With nothing to restore, the XML default, read as an integer by onGetDefaultValue, is
        // persisted.
        if (!restoreValue)
            persistInt((Integer) defaultValue);
    }
}
