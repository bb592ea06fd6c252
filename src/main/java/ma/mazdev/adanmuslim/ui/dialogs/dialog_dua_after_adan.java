/*
 * Activity for a dua screen that plays the "duaa_after_adan" sound through AudioHelper on the
 * music stream and cancels playback when the activity pauses.
 */
package ma.mazdev.adanmuslim.ui.dialogs;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.AudioHelper;

public class dialog_dua_after_adan extends ActivityLocale {

    private AudioHelper audio;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_dua_after_adan);
    }

    public void onPlayDuaa(View view) {
        audio = new AudioHelper(this, AudioManager.STREAM_MUSIC, "duaa_after_adan",10);
        audio.play();

    }

    @Override
    protected void onPause() {
        super.onPause();
        // audio stays null until the first play request, hence the check.
        if (audio != null){
            audio.cancel();
        }
    }
}
