/*
 * Plays a raw sound resource through one shared MediaPlayer and stops and releases any previous
 * player before creating a new one, so only one sound plays at a time.
 */
package com.example.bluetoothdoorapp.utils;

import android.content.Context;
import android.media.MediaPlayer;

import com.example.bluetoothdoorapp.R;

public class MediaUtil {
    private static MediaPlayer mp;
    public static void Play(Context context){
        Play(context, R.raw.notify);
    }
    public static void Play(Context context,int id){
        try {
            if(mp == null){
                // MediaPlayer.create returns null on failure, and the exception then raised at
                // start() is caught and printed.
                mp = MediaPlayer.create(context, id);
            }else {
                mp.stop();
                mp.release();
                mp = null;
                mp = MediaPlayer.create(context,id);
            }
            mp.start();
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
