/*
 * Backs a ListView of reciters, each row built from a map whose "name_ar" and "name_eng" keys fill
 * two TextViews. getView reuses recycled row views, keeping their TextViews in a MyTag holder
 * stored as the view's tag, so findViewById runs only when a row is first inflated.
 */
package ma.mazdev.adanmuslim.coran;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Map;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.arabic.ArabicUtilities;

public class CoranAdapter extends BaseAdapter {

	ArrayList<Map<String, String>> listitem;
	LayoutInflater inflater;
	/**
	 * The holder is overwritten on every getView call and carries no state from one row to the
	 * next.
	 */
	MyTag holder = null;

	public CoranAdapter(Context ctx, ArrayList<Map<String, String>> listitem) {
		super();
		inflater = LayoutInflater.from(ctx);
		this.listitem = listitem;
	}

	@Override
	public int getCount() {
		return listitem.size();
	}

	@Override
	public Object getItem(int position) {
		return listitem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so a given id points to a different reciter if the list changes.
		return position;
	}

	@Override
	public View getView(final int position, View convertview, ViewGroup parent) {

		if (convertview == null) {
			holder = new MyTag();
			convertview = inflater.inflate(R.layout.item_coran_list, null);
			holder.name_ar = convertview.findViewById(R.id.tv_name_reciter_ar);
			holder.name_eng = convertview.findViewById(R.id.tv_name_reciter_eng);
			convertview.setTag(holder);

		} else {
			holder = (MyTag) convertview.getTag();
		}

		Map<String, String> listmap = listitem.get(position);

		// The Arabic name goes through the helper that needs the row's context, while the English
		// name is set as is.
		ArabicUtilities.setTextArabicAdikr(convertview.getContext(), holder.name_ar, listmap.get("name_ar"));

		holder.name_eng.setText(listmap.get("name_eng"));

		return convertview;
	}

	private class MyTag {
		TextView name_ar, name_eng;

	}
}
