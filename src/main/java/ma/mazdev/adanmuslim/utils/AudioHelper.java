/*
 * Plays one sound through a MediaPlayer kept in a static field, on a chosen audio stream at a
 * chosen volume, and puts the stream volume back afterwards. init saves the stream's current
 * volume and applies the new one. It also requests audio focus, replaces the shared player and
 * registers a call-state listener that pauses on ringing or off-hook and calls start when idle.
 * play loads the current uri, prepares synchronously and starts. start resumes only within three
 * minutes of the last pause or play, and otherwise cancels. Completion or cancel restores the
 * saved volume, drops focus and stops listening for calls.
 */
package ma.mazdev.adanmuslim.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.io.File;
import java.io.IOException;

public class AudioHelper implements AudioManager.OnAudioFocusChangeListener {
    /**
     * Static, so every instance drives the same player; init in any instance stops and releases
     * the previous one before creating its own.
     */
    private static MediaPlayer mediaPlayer=null;
    private int maxVolume;
    /**
     * Stays STREAM_MUSIC for constructors that take no stream; the rawFile constructor without a
     * stream passes STREAM_ALARM instead.
     */
    private int streamType=AudioManager.STREAM_MUSIC;
    /**
     * Stream volume captured in init before setVolume changes it; completion and cancel write it
     * back.
     */
    private int originalVolume;
    private AudioManager amanager;
    private int audioVolume=0;
    private Uri uri;
    private TelephonyManager mgr;
    private PhoneStateListener phoneStateListener;
    /**
     * Time of the last init, play or pause; start measures the three-minute limit from it.
     */
    private long timepause =0;
    Context context;

    public AudioHelper(Context cxt, String rawFile, int volume){
        this(cxt,AudioManager.STREAM_ALARM,rawFile,volume);
    }

    public AudioHelper(Context cxt, int streamType, String rawFile, int volume){
        context=cxt;
        this.streamType=streamType;
        setRawUri(rawFile);
        init(volume);
    }

    /**
     * No uri is set here; one must be given through setUri, setRawUri or setUriString before play.
     */
    public AudioHelper(Context cxt){
        this(cxt,3);
    }

    public AudioHelper(Context cxt, int volume){
        context=cxt;
        init(volume);
    }

    public AudioHelper(Context cxt, Uri uri){
        this(cxt,uri,3);
    }

    public AudioHelper(Context cxt, Uri uri, int volume){
        context=cxt;
        this.uri=uri;
        init(volume);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {

    }

    public void init(int volume){
        // Clears whatever player the shared field holds, possibly one made by another instance,
        // before it is replaced.
        stop();
        if(mediaPlayer!=null) mediaPlayer.release();
        amanager=(AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
        amanager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        maxVolume=amanager.getStreamMaxVolume(streamType);
        originalVolume=amanager.getStreamVolume(streamType);
        // Must follow reading maxVolume for this stream, because setVolume clamps to it.
        setVolume(volume);
        mediaPlayer=new MediaPlayer();
        mediaPlayer.setAudioStreamType(streamType);
        timepause =System.currentTimeMillis();

        phoneStateListener = new PhoneStateListener() {
            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                Utils.logd("AudioHelper: ++++++ "+state);
                // Idle calls start, which resumes only if the pause was under three minutes ago
                // and otherwise cancels.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    AudioHelper.this.pause();
                } else if(state == TelephonyManager.CALL_STATE_IDLE) {
                    AudioHelper.this.start();
                } else if(state == TelephonyManager.CALL_STATE_OFFHOOK) {
                    AudioHelper.this.pause();
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };

        mgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a telephony service no listener is registered, so calls then never pause
        // playback.
        if(mgr != null) {
            mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Utils.logd("AudioHelper: =====>");
                if(mediaPlayer!=null && amanager!=null){
                    amanager.setStreamVolume(streamType, originalVolume, 0);
                    amanager.abandonAudioFocus(AudioHelper.this);
                }
                // A finished playback no longer follows calls; play() listens again.
                if(mgr!=null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
            }
        });
    }
    public void setUri(Uri uri){
        this.uri=uri;
    }

    public void setRawUri(String rawFile){
        uri=Uri.parse("android.resource://"+context.getPackageName()+"/raw/"+rawFile);
    }
    public void setUriString(String uri){
        // A path with no existing file leaves the previous uri unchanged.
        File file = new File(uri);
        if(file.exists()){
            this.uri=Uri.parse(uri);
        }
    }
    public void setUriString(String uri,String from){
        Utils.logd(uri+" "+from);
        // FROMAPP values are taken without checking the file system, while any other source must
        // name an existing file; from must not be null.
        if(from.equals(Settings.FROMAPP)){
            this.uri=Uri.parse(uri);
        }else {
            File file = new File(uri);
            if(file.exists()){
                this.uri=Uri.parse(uri);
            }
        }
    }

    /**
     * Errors from reset, setDataSource or prepare are printed, and the player is then not started.
     */
    public void play(){
        if(mediaPlayer!=null) {
            try {
                if(mediaPlayer.isPlaying()) mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(context, uri);
                mediaPlayer.prepare();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                return;
            } catch (SecurityException e) {
                e.printStackTrace();
                return;
            } catch (IllegalStateException e) {
                e.printStackTrace();
                return;
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            // A new playback starts now; only a resume is limited by the time since the pause.
            timepause =System.currentTimeMillis();
            // Focus and the call listener are taken again here because completion or cancel gave
            // them up.
            amanager.requestAudioFocus(this,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
            if(mgr != null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
            start();
        }
    }
    public void stop(){
        Utils.logd("AudioHelper: stop");
        if(mediaPlayer!=null) {
            try {
                if(mediaPlayer.isPlaying()) mediaPlayer.stop();
            }catch (IllegalStateException e){}
        }
    }
    public void pause(){
        if(mediaPlayer!=null) {
            mediaPlayer.pause();
            timepause =System.currentTimeMillis();

        }
    }

    public void start(){
        // 3min
        if(mediaPlayer!=null) {
            // Example: a resume 120000 ms after the pause plays on; one 240000 ms after it cancels
            // instead, restoring the volume. Math.abs also treats a clock set far back as a long
            // pause.
            if(Math.abs(System.currentTimeMillis()- timepause)<180000){
                mediaPlayer.start();
            }else {
                this.cancel();
            }
        }
    }
    public void setVolume(int volume){
        // Clamped to 0..maxVolume: with maxVolume 7, 10 becomes 7 and -2 becomes 0.
        audioVolume=(volume>maxVolume?maxVolume:volume);
        audioVolume=(audioVolume<0?0:audioVolume);
        if(amanager!=null) amanager.setStreamVolume(streamType, audioVolume, 0);
    }
    public int getVolume(){
        return audioVolume;
    }
    public void upVolume(){
        setVolume(audioVolume+1);
    }
    public void downVolume(){
        setVolume(audioVolume-1);
    }
    /**
     * Stops playback, restores the saved volume, gives up audio focus and unregisters the call
     * listener. The player itself is not released.
     */
    public void cancel(){
        Utils.logd("AudioHelper: cancel");
        stop();
        if(amanager!=null) amanager.setStreamVolume(streamType, originalVolume, 0);
        if(amanager!=null) amanager.abandonAudioFocus(this);
        if(mgr!=null) mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    public MediaPlayer getMediaPlayer(){
        return mediaPlayer;
    }
    public boolean isPlaying(){
        if(mediaPlayer!=null)
            return mediaPlayer.isPlaying();
        return false;
    }
    public int getMaxVolume(){
        return maxVolume;
    }
}
