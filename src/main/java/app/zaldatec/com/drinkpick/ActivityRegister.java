/*
 * Handles navigation from the first registration screen. The title bar back button and the system
 * back key both go to ActivityLoginRegister. The video link opens ActivityVideoPlayer on top of
 * this screen, and the step 2 button replaces this screen with ActivityRegister2.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * First registration step. One button moves on to step 2 and a link plays a video.
 */
public class ActivityRegister extends AppCompatActivity {

    GlobalAppClass globalAppClass;
    ImageView btnBack;
    TextView btnPlayVideo;
    LinearLayout btnToStep2;
    RelativeLayout btnToNext3, layoutButtonFinish;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        globalAppClass = (GlobalAppClass) getApplication();

        btnPlayVideo = (TextView)findViewById(R.id.tvPlayVideo);
        btnToStep2 = (LinearLayout)findViewById(R.id.layoutButtonToStep2);
        btnToNext3 = (RelativeLayout)findViewById(R.id.layoutButtonToStep3);
        layoutButtonFinish = (RelativeLayout)findViewById(R.id.layoutButtonFinish);
        btnBack = (ImageView) findViewById(R.id.titleBarBack);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HandleBackButton();
            }
        });

        btnPlayVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished, so leaving the video returns here.
                startActivity(new Intent(ActivityRegister.this, ActivityVideoPlayer.class));
            }
        });

        btnToStep2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityRegister.this, ActivityRegister2.class));
                // Finishing here removes this screen from the back stack, so it does not reappear
                // behind step 2.
                finish();
            }
        });
    }

    /**
     * Replaces the default back behaviour, so the system back key leads to ActivityLoginRegister,
     * the same as the title bar button.
     */
    @Override
    public void onBackPressed() {
        HandleBackButton();
    }

    /**
     * Starts the login/register screen before finishing, so the user lands there rather than on
     * whatever screen lay below this one.
     */
    private void HandleBackButton(){

        startActivity(new Intent(ActivityRegister.this,
                ActivityLoginRegister.class));
        finish();
    }
}
