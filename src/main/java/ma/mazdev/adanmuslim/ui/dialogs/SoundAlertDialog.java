package ma.mazdev.adanmuslim.ui.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.RootApplication;
import ma.mazdev.adanmuslim.ui.adapters.SingleChoiceAdapter;
import ma.mazdev.adanmuslim.utils.AudioHelper;
import ma.mazdev.adanmuslim.utils.Prefs;

/**
 * The beep of the alerts (raw beep1..beepN, stored 0-based in alert_sound_key); a tap plays it.
 */
public class SoundAlertDialog extends Dialog implements View.OnClickListener, AdapterView.OnItemClickListener {

    static final int BEEPS = 4;
    private final Activity mContext;
    private final ListView lv;
    private AudioHelper audio;

    public SoundAlertDialog(Activity context) {
        super(context);
        RootApplication.refreshLang();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_vibration_type);
        mContext = context;
        setCancelable(false);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        getWindow().getDecorView().setBackgroundResource(android.R.color.transparent);
        ((TextView) findViewById(R.id.dialog_title)).setText(R.string.alert_sound);
        findViewById(R.id.CancleButton).setOnClickListener(this);
        findViewById(R.id.OkButton).setOnClickListener(this);

        String[] names = new String[BEEPS];
        for (int i = 0; i < BEEPS; i++) names[i] = context.getString(R.string.alert_beep, i + 1);
        lv = findViewById(R.id.list);
        lv.setAdapter(new SingleChoiceAdapter(context, names));
        lv.setItemChecked(Prefs.getPrefIntId(R.string.alert_sound_key), true);
        lv.setOnItemClickListener(this);
        show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioManager manager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        audio = new AudioHelper(mContext, AudioManager.STREAM_ALARM, "beep" + (position + 1),
                manager.getStreamVolume(AudioManager.STREAM_ALARM));
        audio.play();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.OkButton) {
            Prefs.setPrefIntId(R.string.alert_sound_key, lv.getCheckedItemPosition());
        }
        dismiss();
        if (audio != null) audio.cancel();
    }
}
