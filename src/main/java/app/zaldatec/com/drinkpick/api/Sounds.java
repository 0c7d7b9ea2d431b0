/*
 * Holds a single notification MediaPlayer built from the plucky raw resource. While the field is
 * non-null, further PlayNotification calls do nothing. The completion listener stops and releases
 * the player and clears the field, so the next call builds a new one.
 */
package app.zaldatec.com.drinkpick.api;

import android.content.Context;
import android.media.MediaPlayer;

import app.zaldatec.com.drinkpick.R;

public class Sounds {

    private Context context = null;

    public Sounds(Context context){
        this.context = context;
    }

    private MediaPlayer playerNotification;
    public void PlayNotification(){
        if (playerNotification == null) {
            playerNotification = new MediaPlayer();

            playerNotification = MediaPlayer.create(context, R.raw.plucky);
            playerNotification.setLooping(false);
            playerNotification.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    playerNotification.start();
                }
            });
            playerNotification.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    // The listeners are detached before release, and setting the field to null
                    // reopens the guard at the top of PlayNotification.
                    playerNotification.setOnCompletionListener(null);
                    playerNotification.setOnPreparedListener(null);
                    playerNotification.stop();
                    playerNotification.release();
                    playerNotification = null;
                }
            });
        }
    }
}
