package ma.mazdev.adanmuslim.ui.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import ma.mazdev.adanmuslim.R;

/**
 * Rows with a radio mark, for ListViews in single-choice mode.
 */
public class SingleChoiceAdapter extends ArrayAdapter<String> {

    public SingleChoiceAdapter(Context context, String[] items) {
        // ArrayAdapter without a text view id needs the root of item_single_choice to be a
        // TextView.
        super(context, R.layout.item_single_choice, items);
    }
}
