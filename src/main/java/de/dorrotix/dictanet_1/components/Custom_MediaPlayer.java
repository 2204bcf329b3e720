/*
 * Plays one raw audio resource at a time. startPlaying builds a player only while none is active
 * and keeps it in the shared static slot. The completion callback stops and releases that player
 * and empties the slot, so a later request can play.
 */
package de.dorrotix.dictanet_1.components;

import android.content.Context;
import android.media.MediaPlayer;

public class Custom_MediaPlayer implements MediaPlayer.OnCompletionListener {
    private MediaPlayer mP;

    private static Custom_MediaPlayer cmP;

    public Custom_MediaPlayer(Context mContext, Integer audioResID) {
        mP = MediaPlayer.create(mContext, audioResID);
        mP.setOnCompletionListener(this);
    }

    /**
     * A request that arrives while the current sound is still playing is dropped, not queued.
     */
    public static void startPlaying(Context mContext, Integer audioResID) {
        if(!Custom_MediaPlayer.isPlaying()) {
            //no player is playing
            cmP = new Custom_MediaPlayer(mContext, audioResID);
            Custom_MediaPlayer.cmP.mP.start();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mP) {
        if (mP != null) {
            mP.stop();
            mP.release();
        }

        // Only clears the slot if it still holds this instance, so a newer player is left alone.
        if (Custom_MediaPlayer.cmP == this) {
            Custom_MediaPlayer.cmP = null;
        }
    }

    public static boolean isPlaying(){
        if(Custom_MediaPlayer.cmP != null && Custom_MediaPlayer.cmP.mP != null && Custom_MediaPlayer.cmP.mP.isPlaying()) {
            return true;
        }

        return false;
    }
}
