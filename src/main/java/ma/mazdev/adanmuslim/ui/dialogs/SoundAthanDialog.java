/*
 * Builds the list of athan sounds, shows it as a single-choice list in a no-title dialog, plays a
 * preview of a tapped row and stores the checked row on OK. getSounds produces {name, path,
 * source} triples. names feeds the adapter, and indexOf turns the stored general path into the row
 * to check. One list order is therefore shared by what is shown, what is previewed by position and
 * what save writes. The field sounds must be set before a row is tapped or OK is pressed; the
 * public constructor sets it before calling show, while the second constructor only builds the
 * frame.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;
import ma.mazdev.adanmuslim.utils.Settings;

/**
 * The athan sound of every prayer: the bundled athans and those downloaded into
 * Settings.DIR_DOWNLOAD; a tap plays a preview, OK saves it as the general sound and each
 * prayer's.
 */
public class SoundAthanDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Raw resource names of the bundled athans. Their order numbers the bundled rows (index 0 is
     * shown as 1), and RAW[0] is also handed to AudioHelper's constructor by preview.
     */
    static final String[] RAW = {"azan1", "azan2"};
    /**
     * One row per preference set: the general sound first, then each prayer and Friday. Each row
     * holds the string ids of the position, path and source keys in that order, which save relies
     * on.
     */
    static final int[][] KEYS = {
            {R.string.athan_sound_position_key, R.string.athan_sound_path_key, R.string.athan_sound_source_key},
            {R.string.athan_sound_position_key_fajr, R.string.athan_sound_path_key_fajr, R.string.athan_sound_source_key_fajr},
            {R.string.athan_sound_position_key_dohr, R.string.athan_sound_path_key_dohr, R.string.athan_sound_source_key_dohr},
            {R.string.athan_sound_position_key_Asr, R.string.athan_sound_path_key_Asr, R.string.athan_sound_source_key_Asr},
            {R.string.athan_sound_position_key_Maghrib, R.string.athan_sound_path_key_Maghrib, R.string.athan_sound_source_key_Maghrib},
            {R.string.athan_sound_position_key_Isha, R.string.athan_sound_path_key_Isha, R.string.athan_sound_source_key_Isha},
            {R.string.athan_sound_position_key_Jomooa, R.string.athan_sound_path_key_Jomooa, R.string.athan_sound_source_key_Jomooa}};

    final Activity mContext;
    final ListView lv;
    private List<String[]> sounds;
    /**
     * The last preview started, kept so that closing the dialog can cancel it; null until a row is
     * tapped.
     */
    AudioHelper audio;

    public SoundAthanDialog(Activity context) {
        this(context, R.string.athan_sound);
        sounds = getSounds(context);
        // Checks the row whose path equals the stored general path; the per-prayer keys are not
        // read here.
        show(names(sounds), indexOf(sounds, Prefs.getPrefStringId(R.string.athan_sound_path_key)));
    }

    /** The frame SoundAlertDialog shares: the title, OK and Cancel, and the list. */
    SoundAthanDialog(Activity context, int title) {
        super(context);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vibration_type);
        mContext = context;
        // Not cancelable, so the dialog closes only through OK or Cancel, the handler that also
        // cancels the preview.
        setCancelable(false);
        // Widens the dialog to the full screen width.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // A transparent decor lets the layout's own background show instead of the default window
        // frame.
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.dialog_title)).setText(title);
        findViewById(R.id.CancleButton).setOnClickListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);
        lv = findViewById(R.id.list);
        lv.setOnItemClickListener(this);
    }

    void show(String[] names, int checked) {
        lv.setAdapter(new SingleChoiceAdapter(mContext, names));
        // Marks the initial row so that OK saves it even when nothing is tapped.
        lv.setItemChecked(checked, true);
        show();
    }

    /** {name, path, source} of each bundled athan, then of each file in Settings.DIR_DOWNLOAD. */
    public static List<String[]> getSounds(Context context) {
        // Bundled entries come first, numbered from 1 through the athan_bundled format, each with
        // an android.resource URI built from the package name and the raw name.
        List<String[]> sounds = new ArrayList<>();
        for (int i = 0; i < RAW.length; i++) {
            sounds.add(new String[]{context.getString(R.string.athan_bundled, i + 1),
                    "android.resource://" + context.getPackageName() + "/raw/" + RAW[i], Settings.FROMAPP});
        }
        // listFiles returns null when the directory is missing or unreadable; the list then holds
        // only the bundled sounds.
        File[] files = new File(Environment.getExternalStorageDirectory(), Settings.DIR_DOWNLOAD).listFiles();
        if (files != null) {
            // File's natural order is by path, so downloaded rows keep the same order between
            // calls and saved positions line up with the rows.
            Arrays.sort(files);
            for (File file : files) {
                // Only regular files become rows; subdirectories are skipped.
                if (file.isFile()) {
                    // The shown name drops the last extension: the regex removes a final dot and
                    // everything after it, so "a.b.mp3" becomes "a.b", and a name with no dot
                    // stays whole.
                    sounds.add(new String[]{file.getName().replaceFirst("\\.[^.]*$", ""), file.getAbsolutePath(), Settings.FROMPHONE});
                }
            }
        }
        return sounds;
    }

    public static String[] names(List<String[]> sounds) {
        String[] names = new String[sounds.size()];
        for (int i = 0; i < names.length; i++) names[i] = sounds.get(i)[0];
        return names;
    }

    public static int indexOf(List<String[]> sounds, String path) {
        for (int i = 0; i < sounds.size(); i++) {
            if (sounds.get(i)[1].equals(path)) return i;
        }
        // Falls back to row 0, the first bundled athan, when no entry has the path.
        return 0;
    }

    /** Plays the sound on the stream of the athan screen, as it will sound there. */
    public static AudioHelper preview(Context context, String[] sound, int volume) {
        // The caller supplies the music-stream volume; RAW[0] goes to the constructor before
        // setUriString sets the chosen sound's path and source.
        AudioHelper audio = new AudioHelper(context, AudioManager.STREAM_MUSIC, RAW[0], volume);
        audio.setUriString(sound[1], sound[2]);
        audio.play();
        return audio;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Each tap starts a new preview at the current music-stream volume, and the field keeps
        // only the newest one.
        audio = preview(mContext, sounds.get(position), manager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Override
    public void onClick(View v) {
        // Cancel skips save; both buttons dismiss the dialog and cancel the preview.
        if (v.getId() == R.id.OkButton) save(lv.getCheckedItemPosition());
        dismiss();
        if (audio != null) audio.cancel();
    }

    void save(int position) {
        // The same position, path and source go to every key set in KEYS, so one choice overwrites
        // the general sound and each prayer's.
        for (int[] keys : KEYS) {
            Prefs.setPrefIntId(keys[0], position);
            Prefs.setPrefStringId(keys[1], sounds.get(position)[1]);
            Prefs.setPrefStringId(keys[2], sounds.get(position)[2]);
        }
    }
}
