/*
 * Static fields shared by the synchronized methods hold at most one looping player and the last
 * vibrator, so the stop calls need no reference from the caller. Sound and vibration start and
 * stop independently of each other.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;

import com.mivitra.taxidriver.library.util.Log;

/**
 * The alert of a job offer: the device's notification sound in a loop, and vibration, until
 * stopped.
 */
public class SoundUtils {

    private static final String TAG = "SoundUtils";
    private static final long[] VIBRATE_PATTERN = {0, 500, 500};

    private static MediaPlayer mPlayer;
    private static Vibrator mVibrator;

    public static synchronized void soundRequest(Context context) {
        // Stopping first keeps a repeated offer from leaving an earlier player looping with no
        // reference left to stop it.
        stopSound();
        Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        MediaPlayer player = new MediaPlayer();
        try {
            player.setDataSource(context.getApplicationContext(), uri);
            player.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
            player.setLooping(true);
            player.prepare();
            player.start();
            mPlayer = player;
        } catch (Exception e) {
            // On failure the new player is released and mPlayer stays null, since stopSound()
            // already cleared it above.
            player.release();
            Log.e(TAG, "soundRequest: " + e.getMessage());
        }
    }

    public static synchronized void stopSound() {
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public static synchronized void vibrate(Context context) {
        mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if (mVibrator != null) {
            // Repeat index 0 replays the whole pattern: no delay, 500 ms on, 500 ms off, until
            // stopVibrate() cancels it.
            mVibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    public static synchronized void stopVibrate() {
        if (mVibrator != null) {
            mVibrator.cancel();
            mVibrator = null;
        }
    }
}
