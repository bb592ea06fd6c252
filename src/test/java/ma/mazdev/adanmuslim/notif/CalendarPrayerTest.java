/*
 * Robolectric tests for CalendarPrayer's month pages. setUp stores the place and builds the
 * screen. table() idles the looper, then takes the current page's fragment from the pager adapter
 * and reads the HTML last loaded into its WebView. assertShowsMonth compares the header with the
 * month's name and year, and counts one table row per day. The tests cover today's times in
 * today's row, the page in Arabic, and how paging hides the arrows at either end.
 */
package ma.mazdev.adanmuslim.notif;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.TestSupport;
import ma.mazdev.adanmuslim.calendar.CalendarPrayer;
import ma.mazdev.adanmuslim.utils.Prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CalendarPrayerTest {
    private CalendarPrayer screen;
    private ViewPager pager;

    @Before
    public void setUp() {
        // The place is stored before the screen is built, so the pages hold its times.
        TestSupport.storeCasablanca();
        screen = Robolectric.buildActivity(CalendarPrayer.class).setup().get();
        pager = screen.findViewById(R.id.pager);
    }

    /** The title and number of rows expected for the month that many months from now. */
    private void assertShowsMonth(int monthsAhead) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsAhead);
        // Calendar months are zero-based, which matches the order of the gregorian_months array.
        String month = screen.getResources().getStringArray(R.array.gregorian_months)[c.get(Calendar.MONTH)];
        assertEquals(month + " " + c.get(Calendar.YEAR), ((TextView) screen.findViewById(R.id.tv_calendar_date)).getText().toString());
        // Splitting on the row marker gives one more piece than there are such rows; for example,
        // 31 rows in March give 32 pieces.
        assertEquals(c.getActualMaximum(Calendar.DAY_OF_MONTH), table().split("<tr class=").length - 1);
    }

    private String table() {
        // Idling lets pending page loads finish before the HTML is read.
        shadowOf(Looper.getMainLooper()).idle();
        // For the current item, instantiateItem is used to get that page's fragment.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        // Loaded with a base URL, so the page's '#' colours and '%' width are not read as a URL.
        return shadowOf((WebView) page.getView()).getLastLoadDataWithBaseURL().data;
    }

    private int visibility(int id) {
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void opensOnThisMonthWithTodaysTimes() {
        assertShowsMonth(0);
        String table = table();
        // This keeps only the text from today's row to its first closing tag.
        String today = table.substring(table.indexOf("<tr class='today'>"));
        today = today.substring(0, today.indexOf("</tr>"));
        // Each of the six times must be in its own cell of today's row.
        for (String time : NotificationTest.todayTimes()) {
            assertTrue(today.contains("<td>" + time + "</td>"));
        }
    }

    @Test
    public void arabicPageIsLoadedWholeWithTodaysRow() {
        // The language is set before the screen is rebuilt, so the new activity reads it.
        Prefs.setPrefString("perf_lang", "ar");
        screen = Robolectric.buildActivity(CalendarPrayer.class).setup().get();
        pager = screen.findViewById(R.id.pager);
        assertTrue(table().contains("<tr class='today'>"));
    }

    @Test
    public void nextMovesAMonthAndArrowsHideAtTheEnds() {
        screen.onNext(null);
        assertShowsMonth(1);
        // The pager jumps to the first page without animation; Back there must hide the back
        // arrow.
        pager.setCurrentItem(0, false);
        screen.onBack(null);
        assertEquals(View.INVISIBLE, visibility(R.id.BackButton));
        assertEquals(View.VISIBLE, visibility(R.id.NextButton));
        // On the last page, NUM_PAGES - 1, Next must hide the next arrow.
        pager.setCurrentItem(CalendarPrayer.NUM_PAGES - 1, false);
        screen.onNext(null);
        assertEquals(View.INVISIBLE, visibility(R.id.NextButton));
    }
}
