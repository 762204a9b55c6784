/*
 * Resolves the app's MAIN/LAUNCHER intent through the package manager, starts the settings hub it
 * names with Robolectric, and walks the hub's preference tree. The print helper logs each title
 * and adds each entry's target to a list shared across its recursive calls. The test then requires
 * every settings screen class to appear among those targets.
 */
package style_7.skinanalogclock_7;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its launcher does: the MAIN/LAUNCHER activity that the manifest names. Run
 * alone (see README) it prints the screen's title and entries.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsAnEntryForEachSettingsScreen() throws Exception {
        // setPackage limits resolution to this app, so launcher entries of other installed
        // packages never reach found.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        // Two launcher entries: the settings hub, and the full-screen clock (second entry).
        List<String> names = new ArrayList<>();
        // names is filled in the same order as found, so indexOf on a class name gives the index
        // of its ResolveInfo; if the hub were not resolved, indexOf gives -1 and get throws.
        for (ResolveInfo info : found)
            names.add(info.activityInfo.name);
        assertTrue(names.contains(ActivityFullScreenLauncher.class.getName()));
        ResolveInfo launcher = found.get(names.indexOf(PreferenceActivityMy.class.getName()));

        // The resolved intent is passed to buildActivity so the activity is created with the
        // intent a launcher sends; setup takes it through create, start and resume.
        PreferenceActivityMy activity = (PreferenceActivityMy) Robolectric
                .buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(android.app.Activity.class), main)
                .setup().get();
        System.out.println("Screen: " + activity.getTitle());
        List<String> targets = new ArrayList<>();
        print(activity.getPreferenceScreen(), "  ", targets);

        for (Class<?> screen : new Class<?>[] {SetSkin.class, SetColor.class, SetImage.class, SetShow.class,
                SetAlignSize.class, SetTimeToSpeech.class, SetTopmost.class})
            assertTrue(screen.getSimpleName(), targets.contains(screen.getName()));
        // findPreference searches nested groups as well, so this key may sit anywhere in the tree.
        assertNotNull(activity.findPreference("tts_by_interval_string"));
    }

    private static void print(PreferenceGroup group, String indent, List<String> targets) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            Intent intent = p.getIntent();
            // Target rules: no intent gives an empty string, an explicit component gives its class
            // name, otherwise the action or, failing that, the data; String.valueOf turns a
            // missing data URI into "null".
            String target = intent == null ? "" : intent.getComponent() != null
                    ? intent.getComponent().getClassName() : String.valueOf(intent.getAction() != null ? intent.getAction() : intent.getData());
            // Entries without a target are added as empty strings, so the list has one item per
            // preference visited.
            targets.add(target);
            System.out.println(indent + p.getTitle() + (target.isEmpty() ? "" : "  -> " + target));
            // Nested PreferenceScreen entries are listed but not descended into; other groups,
            // such as categories, are walked with two more spaces of indent.
            if (p instanceof PreferenceGroup && !(p instanceof PreferenceScreen))
                print((PreferenceGroup) p, indent + "  ", targets);
        }
    }
}
