/*
 * Login choice screen that routes to email login, password recovery or registration. Each route
 * opens the target activity and finishes this one, so Back from the target does not return here
 * through the stack. The system Back button goes to ActivityLoginRegister instead of closing the
 * app.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;

public class ActivityLogin extends AppCompatActivity {
    LinearLayout btnEmail;
    TextView tvForgotPassword, tvRegister;
    GlobalAppClass globalAppClass;
    Classes.SocialLoginResponse socialLoginResponse;

    private static final int RC_SIGN_IN = 1131;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        globalAppClass = (GlobalAppClass) getApplication();

        // The email option is a LinearLayout used as a button, so it is clicked like any other
        // view.
        btnEmail = (LinearLayout)findViewById(R.id.layoutButtonEmail);
        tvForgotPassword = (TextView)findViewById(R.id.tvForgotPassword);
        tvRegister = (TextView)findViewById(R.id.tvRegister);

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityLogin.this, ActivityForgotPassword.class));
                // Finishing here means ActivityForgotPassword must start a new login screen itself
                // if the user wants to come back.
                finish();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityLogin.this, ActivityRegister.class));
                finish();
            }
        });

        btnEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityLogin.this, ActivityLoginMailPassword.class));
                finish();
            }
        });
    }

    String facebook_id = "";
    String google_id = "";

    /**
     * Replaces the default Back behavior, since this activity is usually reached after the
     * previous screen finished.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ActivityLoginRegister.class));
        finish();
    }
}
