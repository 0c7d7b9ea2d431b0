/*
 * Email and password sign-in form. The input is checked locally first, then the server is asked
 * for the user's data through BackgroundWorker. On success, the reply is stored in
 * GlobalAppClass.userResponse and saved in local storage, and the map screen opens; on failure,
 * the server's message is shown. The back arrow and the system Back button both return to
 * ActivityLogin.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityLoginMailPassword extends AppCompatActivity
{
    ImageView navBack;
    EditText etEmail;
    EditText etPassword;
    Button btnLogin;
    TextView tvForgotPassword;
    TextView tvRegister;
    GlobalAppClass globalAppClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_mail_password);

        globalAppClass = (GlobalAppClass)getApplication();

        navBack = (ImageView) findViewById(R.id.titleBarBack);
        etEmail = (EditText)findViewById(R.id.etEmail);
        etPassword = (EditText)findViewById(R.id.etPassword);
        btnLogin = (Button)findViewById(R.id.btnLogin);
        tvForgotPassword = (TextView)findViewById(R.id.tvForgotPassword);
        tvRegister  = (TextView)findViewById(R.id.tvRegister);

        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                GoBack();
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (etEmail.getText().toString().contains("@") && etEmail.getText().toString().length() >= 6) {
                    if (etPassword.getText().length() < 6) {
                        Tools.Toast(ActivityLoginMailPassword.this, getString(R.string.toast_password_under_min_chars));
                        return;
                    }

                    // Disabled so a second tap cannot start another request while one is pending;
                    // the result runnable enables it again.
                    btnLogin.setEnabled(false);
                    new BackgroundWorker(new Runnable() {
                        @Override
                        public void run() {
                            // Other screens depend on this shared reply; for example,
                            // ActivityIncomingSelfie sends userResponse.userData.hash with every
                            // request call.
                            globalAppClass.userResponse = globalAppClass.api.GetUserDataByEmail(etEmail.getText().toString(), etPassword.getText().toString(), globalAppClass.api_token);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            btnLogin.setEnabled(true);
                            if (globalAppClass.userResponse.response.error) {
                                Tools.ToastError(ActivityLoginMailPassword.this, globalAppClass.userResponse.response.message);
                            } else {
                                // Saving the raw user JSON keeps the login data beyond this
                                // session; the map screen is then started and this form closed.
                                globalAppClass.localStorage.SaveUserData(globalAppClass.userResponse.userData.user_json_string);
                                startActivity(new Intent(ActivityLoginMailPassword.this, ActivityMap.class));
                                finish();
                            }
                        }
                    }, ActivityLoginMailPassword.this);
                } else {
                    Tools.Toast(ActivityLoginMailPassword.this, getString(R.string.toast_email_not_entered));
                }
            }
        });

        tvForgotPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ActivityLoginMailPassword.this, ActivityForgotPassword.class));
                finish();
            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the forgot-password link, this does not finish, so the form stays
                // underneath the registration screen.
                startActivity(new Intent(ActivityLoginMailPassword.this, ActivityRegister.class));
            }
        });
    }

    /**
     * Starts a new ActivityLogin, because that screen finished itself when it opened this one.
     */
    private void GoBack()
    {
        startActivity(new Intent(this, ActivityLogin.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        GoBack();
    }
}
