/*
 * Supplies the calendar pager with NUM_PAGES pages, creating a CalendarSlidePageFragment for each
 * position index.
 */
package ma.mazdev.adanmuslim.calendar;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

public class CalendarSlidePagerAdapter extends FragmentStatePagerAdapter {

	public CalendarSlidePagerAdapter(FragmentManager fm) {
		super(fm);
	}

	@Override
	public Fragment getItem(int position) {
		return CalendarSlidePageFragment.newInstance(position);
	}

	@Override
	public int getCount() {
		return CalendarPrayer.NUM_PAGES;
	}

}
