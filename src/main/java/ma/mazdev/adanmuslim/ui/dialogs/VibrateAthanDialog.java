/*
 * Lets the user pick a vibration pattern for the athan from a single-choice list and stores the
 * picked row index as an integer preference. The constructor inflates the layout, wires the
 * buttons and the list, pre-checks the row saved under vibration_athan_type_key, then shows
 * itself, so callers only need to construct it. Tapping a row only previews the pattern through
 * Utils.vibrate. Nothing is saved until OK, which writes the checked position and closes; Cancel
 * closes without writing.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.ui.interfaces.RefreshInterface;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Utils;

public class VibrateAthanDialog
        extends Dialog
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    Activity activity;
    Activity mContext;
    private ListView lv;

    private TextView mTitle;
    SingleChoiceAdapter adapter;

    View view = null;
    RefreshInterface mRefreshInterface = null;
    AudioHelper audio ;

    public VibrateAthanDialog(Activity context) {
        super(context);
        // Runs before the layout is inflated and before any string array is read from resources.
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_vibration_type);
        mContext = context;

        // Must follow setContentView, since initBtn looks up views in the inflated layout and sets
        // the title through mTitle.
        initBtn();

        String [] values = mContext.getResources().getStringArray(R.array.vibrate_type_alert_name);
        lv =  findViewById(R.id.list);
        adapter = new SingleChoiceAdapter(context,values);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The stored int is used directly as a row index, so it must lie within the values array;
        // for example a saved 2 checks the third row.
        lv.setItemChecked(Prefs.getPrefIntId(R.string.vibration_athan_type_key),true);

        show();
    }

    public void setRefreshInterface(Object obj) {
        mRefreshInterface = (RefreshInterface) obj;

    }

    private List<String> data = new ArrayList<>();

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int which, long id) {
        // Preview only: which is the tapped row index, mapped by Utils.vibateType to a pattern, so
        // the third row passes 2. The checked row is saved only by okClick.
        Utils.vibrate(mContext,Utils.vibateType(which));

    }

    @Override
    public void onBackPressed() {
        // With setCancelable(false), Dialog's default back handling does not cancel, so the
        // explicit dismiss is what lets back close the dialog.
        super.onBackPressed();
        dismiss();
    }

    public void initBtn() {

        // Back and outside touches no longer cancel; the dialog closes only through the two
        // buttons or onBackPressed.
        setCancelable(false);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        view = getWindow().getDecorView();
        view.setBackgroundResource(android.R.color.transparent);

        // mTitle must be assigned before setTitle, because both setTitle overrides write into it.
        mTitle = findViewById(R.id.dialog_title);
        setTitle(R.string.vibrate_type);

        TextView cancelButton =  findViewById(R.id.CancleButton);
        cancelButton.setOnClickListener(this);

        TextView okButton =  findViewById(R.id.OkButton);
        okButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.CancleButton) {
            dismiss();
        }
        if (id == R.id.OkButton) {
            okClick();
            dismiss();
        }
    }

    public void okClick() {
        // getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when no row is checked,
        // and that value is stored as is.
        Prefs.setPrefIntId(R.string.vibration_athan_type_key,lv.getCheckedItemPosition());
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        mTitle.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        mTitle.setText(this.mContext.getResources().getString(titleId));
    }
}
