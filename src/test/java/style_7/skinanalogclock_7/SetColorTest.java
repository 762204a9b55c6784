/*
 * Drives SetColor's colour buttons through ColorPickerDialog, a fragment tagged "color" whose view
 * holds a preset row and a gradient row of colour cells. The helpers find the dialog and its rows,
 * click and then advance the looper one second so posted work runs, and compare a button's
 * drawable filter with an expected tint. Tests cover picking and saving a colour, keeping the
 * picked colour across activity recreation, cancelling, and the dialog's look at black.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.appwidget.AppWidgetManager;
import android.content.*;
import android.graphics.*;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.widget.*;

import app.gartavo.ColorPickerDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SetColorTest {
    private static void settle() {
        // One second of looper time lets dialog showing, dismissing and posted view updates finish
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static ColorPickerDialog dialog(SetColor a) {
        return (ColorPickerDialog) a.getFragmentManager().findFragmentByTag("color");
    }

    private static LinearLayout row(ColorPickerDialog d, int id) {
        return d.dialogView.findViewById(id);
    }

    private static void click(View v) {
        v.performClick();
        settle();
    }

    /**
     * A button shows its colour as an SRC_IN filter on its start drawable; the filters are
     * compared by equals on colour and mode.
     */
    private static void assertTint(int colour, SetColor a, int button) {
        assertEquals(new PorterDuffColorFilter(colour, PorterDuff.Mode.SRC_IN),
                ((Button) a.findViewById(button)).getCompoundDrawablesRelative()[0].getColorFilter());
    }

    @Test
    public void pickerEditsBackgroundAndOkStoresAllColours() {
        Application app = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // buildGradient gives shades of a base colour; storing shade 3 of blue makes the dialog
        // open on a gradient cell.
        int shade = ColorPickerDialog.buildGradient(0x0000FF)[3];
        prefs.edit().putInt("color_back", shade).commit();
        // Binds widget id 9 to the standard provider, so the update broadcast sent on OK must
        // carry {9}.
        shadowOf(AppWidgetManager.getInstance(app)).bindAppWidgetId(9, new ComponentName(app, AppWidgetProviderStandard.class));
        SetColor a = Robolectric.buildActivity(SetColor.class).setup().get();
        assertTint(shade, a, R.id.color_back);

        click(a.findViewById(R.id.color_back));
        ColorPickerDialog d = dialog(a);
        LinearLayout presets = row(d, R.id.preset), gradient = row(d, R.id.gradient);
        assertEquals(shade, d.currentColor());
        // Thirteen preset cells; cell 4 is pure green, and picking it rebuilds the gradient row
        // from green, so cell 2 must equal buildGradient(0x00FF00)[2].
        assertEquals(13, presets.getChildCount());
        // Each gradient cell keeps its colour in its tag.
        assertEquals(shade, gradient.getChildAt(3).getTag());
        click(presets.getChildAt(4));
        assertEquals(0xFF00FF00, d.currentColor());
        int picked = ColorPickerDialog.buildGradient(0x00FF00)[2];
        assertEquals(picked, gradient.getChildAt(2).getTag());
        click(gradient.getChildAt(2));
        assertEquals(picked, d.currentColor());
        // The positive button applies the colour to the clock, the preview and the button tint
        // without storing it yet.
        click(((AlertDialog) d.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals(picked, a.clock.settings.backgroundColor);
        assertEquals(picked, ((ColorDrawable) a.findViewById(R.id.iv_back).getBackground()).getColor());
        assertTint(picked, a, R.id.color_back);

        shadowOf(app).clearBroadcastIntents();
        a.findViewById(R.id.ok).performClick();
        assertEquals(picked, prefs.getInt("color_back", 0));
        // Colours not edited are stored too, as black hands and a red second hand.
        assertEquals(0xFF000000, prefs.getInt("color_hands", 0));
        assertEquals(0xFFFF0000, prefs.getInt("color_second_hand", 0));
        assertArrayEquals(new int[] {9}, shadowOf(app).getBroadcastIntents().get(0).getIntArrayExtra("appWidgetIds"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void recreatedDialogKeepsItsColourAndCancelChangesNothing() {
        ActivityController<SetColor> ctl = Robolectric.buildActivity(SetColor.class).setup();
        click(ctl.get().findViewById(R.id.hands));
        // Preset 8 is 0xFF0000FF; after recreate the restored dialog must still hold it, and
        // cancelling must leave the hands black.
        click(row(dialog(ctl.get()), R.id.preset).getChildAt(8));
        ctl.recreate();
        settle();
        SetColor a = ctl.get();
        assertEquals(0xFF0000FF, dialog(a).currentColor());
        click(((AlertDialog) dialog(a).getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(0xFF000000, a.clock.settings.handsColor);
        assertTint(0xFF000000, a, R.id.hands);
    }

    @Test
    public void dialogAtBlackShowsSampleAndOneCellRowsOnDarkTheme() {
        SetColor a = Robolectric.buildActivity(SetColor.class).setup().get();
        click(a.findViewById(R.id.hands));
        ColorPickerDialog d = dialog(a);
        // The preview's GradientDrawable carries the current colour.
        assertEquals(0xFF000000, ((GradientDrawable) d.colorView.getBackground()).getColor().getDefaultColor());
        // Both rows must be exactly one cell high, dp_min.
        int cell = a.getResources().getDimensionPixelSize(R.dimen.dp_min);
        assertEquals(cell, row(d, R.id.preset).getHeight());
        assertEquals(cell, row(d, R.id.gradient).getHeight());
        TypedValue light = new TypedValue();
        d.getDialog().getContext().getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        // isLightTheme resolving to 0 means the dialog uses a dark theme.
        assertEquals(0, light.data);
    }
}
