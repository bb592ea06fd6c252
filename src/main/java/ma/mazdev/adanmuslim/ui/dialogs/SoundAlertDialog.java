/*
 * Builds BEEPS labels numbered from 1 and hands them, with the stored 0-based index, to the
 * inherited show. A tap plays the matching beep on the alarm stream, and save stores the chosen
 * position.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.AdapterView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * The beep of the alerts (raw beep1..beepN, stored 0-based in alert_sound_key); a tap plays it.
 */
public class SoundAlertDialog extends SoundAthanDialog {

    /**
     * Must match the number of raw beep resources, because row i plays beep(i+1).
     */
    static final int BEEPS = 4;

    public SoundAlertDialog(Activity context) {
        super(context, R.string.alert_sound);
        String[] names = new String[BEEPS];
        // The labels count from 1 so they match the resource numbers.
        for (int i = 0; i < BEEPS; i++) names[i] = context.getString(R.string.alert_beep, i + 1);
        show(names, Prefs.getPrefIntId(R.string.alert_sound_key));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Maps the 0-based row to the 1-based resource name: position 2 plays "beep3". The preview
        // uses the alarm stream's current volume.
        audio = new AudioHelper(mContext, AudioManager.STREAM_ALARM, "beep" + (position + 1),
                manager.getStreamVolume(AudioManager.STREAM_ALARM));
        audio.play();
    }

    @Override
    void save(int position) {
        // Stored unchanged, as a 0-based position, matching the index the constructor passes to
        // show.
        Prefs.setPrefIntId(R.string.alert_sound_key, position);
    }
}
