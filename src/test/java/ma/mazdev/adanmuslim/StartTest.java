/*
 * One test of a launch with no stored preferences: MainActivity opens a LanguageDialog that
 * neither Back nor Cancel closes. Picking the list item at position 1 stores "ar", starts
 * LocationActivity and finishes the main screen.
 */
package ma.mazdev.adanmuslim;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ma.mazdev.adanmuslim.ui.dialogs.LanguageDialog;
import ma.mazdev.adanmuslim.ui.settings.activities.LocationActivity;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first start: the main screen with the language dialog, which only a choice closes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartAsksLanguageThenLocation() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LanguageDialog);

        // Both dismissal paths are tried before the showing check, so each must leave the dialog
        // open.
        dialog.onBackPressed();
        dialog.findViewById(R.id.CancleButton).performClick();
        assertTrue(dialog.isShowing());

        ListView list = (ListView) dialog.findViewById(R.id.list);
        // Position 1 must be Arabic in the dialog's list order for the stored value to be "ar".
        shadowOf(list).performItemClick(1);
        assertEquals("ar", Prefs.getPrefString("perf_lang"));
        assertEquals(LocationActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
