/*
 * Builds a full-screen dialog from preference key resource ids and shows it at the end of the
 * constructor. The on/off checkbox is bound to its key and hides or shows the type, volume and
 * sound sections. The type list, the volume bar (0 to 15) and the sound list from
 * SoundAthanDialog.getSounds start from the stored values. Tapping a sound starts a preview at the
 * current volume, and later moves of the volume bar adjust that preview. Both buttons refresh the
 * parent activity, dismiss, and cancel any preview; only OK writes the five values.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivateAdhanActivity;
import ma.mazdev.adanmuslim.ui.views.PrefCheckable;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * One prayer's athan: on/off (stored at once, as in AlertAdhanDialog), then type, volume and
 * sound, which OK saves and Cancel drops.
 */
public class ActivateAdhanDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Gives the preview its context and is refreshed whenever the dialog closes.
     */
    private final ActivateAdhanActivity parent_activity;
    /**
     * Resource ids of preference keys, used with the Prefs ...Id methods, not values themselves.
     */
    private final int type_key, volume_key, position_key, path_key, source_key;
    private final ListView lv, lv_sound;
    private final SeekBar seekbar_volume;
    private final List<String[]> sounds;
    /**
     * Null until the first sound tap. It then holds the latest preview so the volume bar and the
     * buttons can reach it.
     */
    private AudioHelper audio;

    public ActivateAdhanDialog(ActivateAdhanActivity parent, int title, int key, int type, int volume,
                               int position, int path, int source) {
        super(parent);
        RootApplication.refreshLang();
        // A window feature must be requested before content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_activate_adhan);
        parent_activity = parent;
        type_key = type;
        volume_key = volume;
        position_key = position;
        path_key = path;
        source_key = source;
        // Back and outside taps don't close the dialog, so it ends only through the buttons, which
        // refresh the parent and cancel the preview.
        setCancelable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // The decor background is cleared so only the layout's own background shows over the
        // full-screen window.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        findViewById(R.id.CancleButton).setOnClickListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);

        PrefCheckable checkactivate = findViewById(R.id.checkactivate);
        checkactivate.setKey(Prefs.getKeyId(key));
        // Sets the first visibility by hand, because the listener below only reacts to later
        // changes.
        showLayouts(checkactivate.isChecked());
        checkactivate.setOnCheckedListen(new PrefCheckable.OnCheckedListen() {
            @Override
            public void onCheck(boolean isChecked) {
                showLayouts(isChecked);
            }
        });

        lv = findViewById(R.id.list);
        lv.setAdapter(new SingleChoiceAdapter(parent, parent.getResources().getStringArray(R.array.athan_type)));
        // The stored short code is turned into its index in athan_type_short. athan_type and
        // athan_type_short must list the types in the same order, because OK maps the checked row
        // back through athan_type_short.
        lv.setItemChecked(Prefs.getArrayId(R.array.athan_type_short, Prefs.getKeyId(type_key)), true);
        AlertAdhanDialog.setListViewHeightBasedOnItems(lv);

        seekbar_volume = findViewById(R.id.seekBar_volume);
        final TextView tv_volume = findViewById(R.id.tv_volume);
        // The volume bar runs from 0 to 15.
        seekbar_volume.setMax(15);
        seekbar_volume.setProgress(Prefs.getPrefIntId(volume_key));
        // Progress is set before the listener is attached, so the label is filled here once.
        tv_volume.setText(Integer.toString(seekbar_volume.getProgress()));
        seekbar_volume.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tv_volume.setText(Integer.toString(progress));
                // Only changes the volume while a preview exists.
                if (audio != null) audio.setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        sounds = SoundAthanDialog.getSounds(parent);
        lv_sound = findViewById(R.id.list_sound);
        lv_sound.setAdapter(new SingleChoiceAdapter(parent, SoundAthanDialog.names(sounds)));
        // Checks the row whose path matches the stored path.
        lv_sound.setItemChecked(SoundAthanDialog.indexOf(sounds, Prefs.getPrefStringId(path_key)), true);
        lv_sound.setOnItemClickListener(this);
        AlertAdhanDialog.setListViewHeightBasedOnItems(lv_sound);
        show();
    }

    private void showLayouts(boolean show) {
        int visibility = show ? View.VISIBLE : View.GONE;
        findViewById(R.id.layout_type).setVisibility(visibility);
        findViewById(R.id.layout_volume).setVisibility(visibility);
        findViewById(R.id.layout_sound).setVisibility(visibility);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each tap replaces audio with a new preview built from the tapped sound entry at the
        // bar's current volume.
        audio = SoundAthanDialog.preview(parent_activity, sounds.get(position), seekbar_volume.getProgress());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.OkButton) {
            // In a sound entry, index 1 is the path and index 2 the source; both are stored below.
            String[] sound = sounds.get(lv_sound.getCheckedItemPosition());
            Prefs.setPrefStringId(type_key, Prefs.getArrayItem(R.array.athan_type_short, lv.getCheckedItemPosition()));
            Prefs.setPrefIntId(volume_key, seekbar_volume.getProgress());
            // The row position is stored next to the path.
            Prefs.setPrefIntId(position_key, lv_sound.getCheckedItemPosition());
            Prefs.setPrefStringId(path_key, sound[1]);
            Prefs.setPrefStringId(source_key, sound[2]);
        }
        // Runs for Cancel too, so the parent redraws from the preferences either way, including
        // the on/off state, which is already saved.
        parent_activity.refresh();
        dismiss();
        if (audio != null) audio.cancel();
    }
}
