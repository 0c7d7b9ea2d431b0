/*
 * Plays a bundled raw video once and closes the activity when playback ends.
 */
package app.zaldatec.com.drinkpick;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityVideoPlayer extends AppCompatActivity {

    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);

        videoView = (VideoView) findViewById(R.id.videoView);

        // Builds an android.resource URI from the app package name and the raw resource id, so the
        // VideoView can read the bundled file.
        String uriPath = "android.resource://"+getPackageName()+"/" + R.raw.smile;

        videoView.setVideoURI(Uri.parse(uriPath));
        videoView.setClickable(false);
        videoView.setKeepScreenOn(true);

        videoView.start();

        // Because it finishes on completion, the activity lives only as long as one playback.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });
    }
}
