/*
 * Holds one MediaPlayer, created at class load and returned to every caller.
 */
package com.norvaren.chrisenck.emsapp;

import android.media.MediaPlayer;

public final class MediaPlayerSingleton {

    static MediaPlayer mp = new MediaPlayer();

    static MediaPlayer getInstance(){
        return mp;
    }
}
