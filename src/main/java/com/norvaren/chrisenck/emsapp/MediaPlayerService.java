/*
 * Plays an audio stream in a bound service, using the one MediaPlayer held by
 * MediaPlayerSingleton. userState records what the user last asked for and playState records where
 * the player is. The MediaPlayer callbacks compare the two, so a prepare that finishes after the
 * user paused or picked another station is discarded or restarted. An activity binds, gets the
 * service from MusicBinder.getService, then calls registerClient so that later state changes reach
 * its Callbacks. Until registerClient is called, the setActivity helpers skip their calls.
 */
package com.norvaren.chrisenck.emsapp;

import android.app.Activity;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class MediaPlayerService extends Service implements
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * playRadio sets PENDING while prepareAsync runs, onPrepared sets PLAYING once the player
     * starts, and a reset, error or completion sets HAULTED.
     */
    enum PlayStates {PLAYING,HAULTED,PENDING,IDLE,UNSET}
    enum UserRequestedStates {PLAY, PAUSED,UNSET}

    public PlayStates playState;
    public UserRequestedStates userState;
    /**
     * This is the static MediaPlayer from MediaPlayerSingleton, so every instance of the service
     * drives the same player.
     */
    public static MediaPlayer player;
    Callbacks activity;
    private String defaultURL = "http://audio7.broadcastify.com/30wj4p1byf25.mp3";
    private String testingFeed = "http://audio5.broadcastify.com/997078858.mp3";
    public String cityName = "";
    public String stationName = "";
    /**
     * The same binder is returned to every client that binds.
     */
    private final IBinder radioBind = new MusicBinder();
    /**
     * url is the station most recently requested; playerURL is the one last given to
     * setDataSource. onPrepared compares them by reference, and they match only if url has not
     * been reassigned since playRadio set playerURL = url.
     */
    String url ="";
    String playerURL = "";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        logMediaEvent("On bind return");
        return radioBind;
    }

    @Override
    public boolean onUnbind(Intent intent){
        return super.onUnbind(intent);
    }

    @Override
    public void onCreate(){
        super.onCreate();

        logMediaEvent("On create ");
        // Because the field is static, only the first service instance created assigns it.
        if (player == null) {
            player = MediaPlayerSingleton.getInstance();
        }
    }

    /**
     * A stream that ends is handled as a failure: the state becomes HAULTED, the activity shows
     * paused and not loading, the player is reset and an alert names the station. playRadio also
     * calls this method when setDataSource throws.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {

        logMediaEvent("Media player is completed?!?!");
        playState = PlayStates.HAULTED;

        setActivityRadioPlayerToPause();
        setActivityRadioPlayerToNotLoading();
        mp.reset();

        showRadioErrorAlertWithText("Sorry about this","There was an error loading " + stationName,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

    }
    /**
     * If the user still wants audio, playRadio runs straight after the reset. Since playState is
     * now HAULTED, it loads the current url again and shows loading while the alert is displayed.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        logMediaEvent("ERROR - " + what + " : " + extra);
        mp.reset();
        playState = PlayStates.HAULTED;
        if (userState == UserRequestedStates.PLAY) {
            playRadio();
        }
        showRadioErrorAlertWithText("Sorry about this","There was an error loading " + stationName,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        // Returning true reports the error as handled, so MediaPlayer does not call onCompletion,
        // which would reset the player and cancel the retry.
        return true;
    }
    @Override
    public void onPrepared(MediaPlayer mp) {
        logMediaEvent("On prepared - userState " + userState + " | player state - " + playState);
        // Starts playback only if the user still wants it and the prepared source is the current
        // station.
        if (!mp.isPlaying() && userState == UserRequestedStates.PLAY) {//Transition from !isPlaying? to isPlaying
            logMediaEvent("Media is not playing so start it");
            // For example, the user taps station A and then station B before A is ready. Because
            // playState is still PENDING, playRadio only records B in url. When A's prepare
            // finishes, playerURL and url differ, so the player stops and playRadio loads B.
            if (playerURL == url) {
                mp.start();
                playState = PlayStates.PLAYING;
                setActivityRadioPlayerToNotLoading();
                setActivityRadioPlayerToPlay();
            }else{
                mp.stop();
                playState = PlayStates.HAULTED;
                playRadio();
            }
        }else if (userState == UserRequestedStates.PAUSED) {//User wants us paused
            logMediaEvent("User Requested Pause");
            mp.reset();
            playState = PlayStates.HAULTED;
            setActivityRadioPlayerToPause();
        }else if (mp.isPlaying()) {//Already playing but was called anyways
            logMediaEvent("Player is playing already");
            playState = PlayStates.PLAYING;
            setActivityRadioPlayerToPlay();
        }else{//we shouldn't ever get here
            logMediaEvent("OnPrepared in missing state : " + playState);
        }
    }

    /**
     * userState is set first, so a prepare that is still pending is discarded in onPrepared. A
     * playing stream is reset rather than paused, so resuming goes through playRadio and a new
     * prepare.
     */
    public void pauseRadio() {
        userState = UserRequestedStates.PAUSED;
        if (player.isPlaying()) {
            player.reset();
            playState = PlayStates.HAULTED;
        }else if(playState == PlayStates.PENDING){
            logMediaEvent("Attempted to pause when not playing??");
        }else{
            logMediaEvent("Unknown Play state in pauseRadio - " + playState);
        }
        setActivityRadioPlayerToNotLoading();
        setActivityRadioPlayerToPause();
    }
    public void unpauseRadio(){
        // Avoids a restart while audio is playing. playRadio keeps a prepareAsync that is still
        // running and records the user's wish to play.
        if (player.isPlaying()) {
            logMediaEvent("Unpaused in state :: " + playState);
        }else{
            playRadio();
        }
    }

    /**
     * A new url stores the station details and reloads the player; the same url only resumes
     * playback.
     */
    public void playRadio(String url, String cityName, String title) {
        if (!this.url.equals(url)) {
            this.url = url;
            this.cityName = cityName;
            this.stationName = title;
            playRadio();
        }else {
            unpauseRadio();
        }
    }

    /**
     * The player is reset and loaded unless it is idle with a prepare already pending. In that
     * case only userState changes, and onPrepared will start the pending stream.
     */
    public void playRadio(){
        userState = UserRequestedStates.PLAY;
        player = MediaPlayerSingleton.getInstance();
        if(player.isPlaying() || playState != PlayStates.PENDING) {
            player.reset();
            try {
                player.setDataSource(url);
                playerURL = url;
                initRadio();
                logMediaEvent("Setting URL :: " + url);
                // PENDING is set before prepareAsync so that a pause or a station change made
                // during the prepare sees it.
                playState = PlayStates.PENDING;
                player.prepareAsync();
            } catch (Exception e) {
                logMediaEvent("Error setting data source");
                // Shows the error and the paused player, as a stream that ended would.
                onCompletion(player);
                // Returning here skips the loading indicators, so the paused state set by
                // onCompletion stays on screen.
                return;
            }
        }else{
            logMediaEvent(" Media player in " + playState + " state when attempting to playRatio()");
        }
        setActivityRadioPlayerToPlay();
        setActivityRadioPlayerToLoading();
    }


    public void initRadio(){
        logMediaEvent("Init radio with settings");
        // A partial wake lock keeps the CPU running during playback while the screen is off.
        player.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Registers this service for prepared, completion and error events, the three handlers
        // above.
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * getService hands the bound activity this service object, so it can call its methods
     * directly.
     */
    public class MusicBinder extends Binder {
        MediaPlayerService getService() {
            return MediaPlayerService.this;
        }
        MusicBinder getBinder(){

            return (MusicBinder)radioBind;

        }
    }


    /**
     * UI hooks that the registered activity must implement; registerClient casts its argument to
     * this type.
     */
    public interface Callbacks {
        public void setRadioPlayerToLoading();
        public void setRadioPlayerToNotLoading();
        public void setRadioPlayerToPlay();
        public void setRadioPlayerToPause();
        public void setRadioPlayerToNone();
        public void setRadioCityAndTitle(String title, String url);
        public void turnRadioButtonOn();
        public void turnRadioButtonOff();
        public void showRadioErrorAlertWithText(String title, String message, DialogInterface.OnClickListener okListner);
        public void setRadioValues(String url, String stationName, String playStateLabel, String playStateValue, String userLabel, String userValue);
    }

    /**
     * Brings a newly attached activity up to date. An empty playerURL means nothing has been
     * loaded, so the player UI is cleared. Otherwise the station details and state are sent over,
     * and if the user wants audio but the player is HAULTED, playback restarts.
     */
    public void registerClient(Activity activity){

        this.activity = (Callbacks)activity;

        // playerURL is set only inside playRadio, after userState has been assigned, and on that
        // path playState is then set to PENDING or HAULTED. That is why the toString calls below
        // can rely on both fields.
        if(playerURL.equals("")){

            setActivityRadioPlayerToNone();

        }else{

            this.activity.setRadioValues(url,
                    stationName,
                    playState.toString(),
                    playState.toString(),
                    userState.toString(),
                    cityName
            );
            setActivityRadioPlayerToNotLoading();
            setActivityRadioCityNameAndTitle(cityName,stationName);

            if(userState == UserRequestedStates.PLAY){
                setActivityRadioPlayerToPlay();
                if(playState == PlayStates.PENDING){
                    setActivityRadioPlayerToLoading();
                }else if(playState == PlayStates.HAULTED){
                    playRadio();
                }
            }else{
                setActivityRadioPlayerToPause();
            }

        }
    }

    /**
     * Each of these helpers skips its call while no activity has been registered.
     */
    public void setActivityRadioPlayerToPlay(){
        if(activity != null)
        activity.setRadioPlayerToPlay();
    }

    public void setActivityRadioPlayerToPause(){
        if(activity != null)
            activity.setRadioPlayerToPause();
    }

    public void setActivityRadioPlayerToLoading(){
        if(activity != null)
            activity.setRadioPlayerToLoading();
    }

    public void setActivityRadioPlayerToNotLoading(){
        if(activity != null)
            activity.setRadioPlayerToNotLoading();
    }

    public void setActivityRadioPlayerToNone(){
        if(activity != null)
            activity.setRadioPlayerToNone();
    }

    public void setActivityRadioCityNameAndTitle(String city, String radio){
            if(activity != null)
                activity.setRadioCityAndTitle(city,radio);
    }

    public void showRadioErrorAlertWithText(String text, String message, DialogInterface.OnClickListener okListner){

        if(activity != null)
            activity.showRadioErrorAlertWithText(text,message,okListner);

    }


    /**
     * Logs every event at error level under one tag.
     */
    public void logMediaEvent(String message){

            Log.e("MUSIC SERVICE - ",message);
    }

}
