package ma.mazdev.adanmuslim.coran;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import ma.mazdev.adanmuslim.R;
import ma.mazdev.adanmuslim.ui.settings.activities.ActivityLocale;
import ma.mazdev.adanmuslim.utils.AudioHelper;

/**
 * A list of surahs over the player bar (R.id.player): play, pause and stop.
 */
public abstract class SurahPlayerActivity extends ActivityLocale implements AdapterView.OnItemClickListener {

	AudioHelper audio;
	private boolean paused = false;

	/** Shows the player with the title and plays the source set on audio. */
	void play(String title) {
		findViewById(R.id.player).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_player)).setText(title);
		audio.play();
		paused = false;
	}

	/**
	 * Calls start only after onPauseAudio has paused playback, and play otherwise, so Play after
	 * Stop or on first use goes through play.
	 */
	public void onPlayAudio(View view) {
		if (paused) audio.start();
		else audio.play();
		paused = false;
	}

	public void onPauseAudio(View view) {
		// paused is set only when something was playing, so Pause while stopped leaves the next
		// Play unchanged.
		if (audio.isPlaying()) {
			audio.pause();
			paused = true;
		}
	}

	public void onStopAudio(View view) {
		audio.stop();
		paused = false;
	}

	@Override
	protected void onDestroy() {
		// The audio is cancelled before the activity itself is torn down.
		audio.cancel();
		super.onDestroy();
	}
}
