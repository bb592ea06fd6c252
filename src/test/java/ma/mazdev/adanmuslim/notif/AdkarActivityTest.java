/*
 * Builds AdkarActivity and reads the text of every child of the adkar list, each of which must be
 * a TextView. For each title in adkar_groups, the test checks that it appears with at least one
 * row between it and the next title, and that one given reshaped text is listed.
 */
package ma.mazdev.adanmuslim.notif;

import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.adkar.AdkarActivity;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdkarActivityTest {

    @Test
    public void showsTheAdhkarOfEachGroup() {
        AdkarActivity screen = Robolectric.buildActivity(AdkarActivity.class).setup().get();
        LinearLayout list = screen.findViewById(R.id.adkar_list);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            shown.add(((TextView) list.getChildAt(i)).getText().toString());
        }
        String[] groups = screen.getResources().getStringArray(R.array.adkar_groups);
        for (int g = 0; g < groups.length; g++) {
            int at = shown.indexOf(groups[g]);
            // The last group runs to the end of the list, so its end is the list size.
            int next = g + 1 < groups.length ? shown.indexOf(groups[g + 1]) : shown.size();
            // For example, a title at 0 and the next title at 3 leave two rows between them. A
            // missing next title gives -1, which makes the difference negative and fails the
            // check.
            assertTrue(groups[g], at >= 0 && next - at > 1);
        }
        // The text is compared in reshaped form, the form the list is expected to hold.
        assertTrue(shown.contains(ArabicUtilities.reshape("باسمك اللهم أموت وأحيا")));
    }
}
