/*
 * Shows a swipeable, month-by-month prayer-time calendar. A ViewPager fed by
 * CalendarSlidePagerAdapter holds NUM_PAGES pages and opens on page THIS_MONTH_PAGES, which stands
 * for the current month. Each page index maps to a month offset from today (index minus
 * THIS_MONTH_PAGES), and updateDateTitle turns that offset into the month and year header and
 * hides the arrow buttons at either end. The header is refreshed from the pager's scroll callback
 * and after every onBack or onNext step.
 */
package ma.mazdev.adanmuslim.calendar;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.Calendar;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.settings.activities.FragmentActivityLocale;

public class CalendarPrayer extends FragmentActivityLocale {
    /**
     * index de la page du mois courant (12 mois en arriere)
     */
    public static int THIS_MONTH_PAGES = 12;
    /**
     * With 12 as the current-month index this gives 48 pages, indices 0 to 47: twelve months back
     * and 35 months ahead of the current month.
     */
    public static int NUM_PAGES = THIS_MONTH_PAGES * 4;
    private ViewPager mPager;
    private CalendarSlidePagerAdapter mPagerAdapter;
    private ImageButton backButton;
    private ImageButton nextButton;
    public TextView tv_calendar_date;
    String[] gregorian_months;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RootApplication.refreshLang();
        setContentView(R.layout.calendar_prayers);
        mPager = findViewById(R.id.pager);
        tv_calendar_date=findViewById(R.id.tv_calendar_date);
        backButton =  findViewById(R.id.BackButton);
        nextButton =  findViewById(R.id.NextButton);


        mPagerAdapter = new CalendarSlidePagerAdapter(getSupportFragmentManager());
        mPager.setAdapter(mPagerAdapter);
        // Opens on the current month; every page index is read relative to this one.
        mPager.setCurrentItem(THIS_MONTH_PAGES);

        // updateDateTitle indexes this array with Calendar.MONTH (0 for January), so it must be
        // loaded before the first title update and hold 12 entries.
        gregorian_months = getResources().getStringArray(R.array.gregorian_months);
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll step, so the header follows the pager while a swipe is
                // still in progress.
                updateDateTitle();
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    public void onBack(View view) {
        // Keeps the index at 0 or above; the title is refreshed even when the pager does not move.
        if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        }
        updateDateTitle();
    }

    public void onNext(View view) {
        // Keeps the index at NUM_PAGES - 1 or below, mirroring onBack.
        if (mPager.getCurrentItem() < NUM_PAGES - 1) {
            mPager.setCurrentItem(mPager.getCurrentItem() + 1);
        }
        updateDateTitle();
    }

    public void updateDateTitle() {

        Calendar calendar = Calendar.getInstance();
        // Example: page 10 in March gives offset -2, and add() rolls back to January; page 14 in
        // November gives January of the next year, because add() carries into YEAR.
        int offset = mPager.getCurrentItem() - THIS_MONTH_PAGES;
        calendar.add(Calendar.MONTH, offset);
        int month = calendar.get(Calendar.MONTH);
        int year = calendar.get(Calendar.YEAR);
        tv_calendar_date.setText(gregorian_months[month] + " " + year);


        // The buttons are hidden exactly on the pages where onBack and onNext would not move.
        if (mPager.getCurrentItem() == 0) {
            backButton.setVisibility(View.INVISIBLE);
        } else {
            backButton.setVisibility(View.VISIBLE);
        }

        if (mPager.getCurrentItem() == NUM_PAGES - 1) {
            nextButton.setVisibility(View.INVISIBLE);
        } else {
            nextButton.setVisibility(View.VISIBLE);
        }

    }

}
