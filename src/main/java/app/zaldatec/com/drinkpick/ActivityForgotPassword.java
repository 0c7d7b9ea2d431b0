/*
 * Lets a user request a password reset by email. The button does a loose email check, sends
 * ResetPassword, then on success opens ActivityLoginRegister and closes itself. Both the title-bar
 * back icon and the system back key open ActivityLoginMailPassword instead of returning through
 * the back stack, and the register link opens ActivityRegister.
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

import app.zaldatec.com.drinkpick.api.SimpleResponse;

public class ActivityForgotPassword extends AppCompatActivity{

    ImageView navBack;
    EditText etEmail;
    Button btnResetPassword;
    TextView tvRegister;
    GlobalAppClass globalAppClass;

    /**
     * Written by the worker's first runnable and read by its second.
     */
    SimpleResponse response;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_forgot_password);

        this.globalAppClass = (GlobalAppClass)this.getApplication();

        navBack = (ImageView)findViewById(R.id.titleBarBack);
        etEmail = (EditText)findViewById(R.id.etEmail);

        btnResetPassword    = (Button)findViewById(R.id.btnResetPassword);
        tvRegister          = (TextView)findViewById(R.id.tvRegister);


        navBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                GoBack();

            }
        });

        btnResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The check only needs a non-empty text containing "@" and "." anywhere: "a@b" is
                // rejected, while "a.b@c" passes.
                if(etEmail.getText().toString().equals("") || !etEmail.getText().toString().contains("@") || !etEmail.getText().toString().contains(".")) {

                    Tools.Toast(ActivityForgotPassword.this,getString(R.string.toast_email_not_entered));

                } else {

                    new BackgroundWorker(new Runnable() {
                        @Override
                        public void run() {

                            response = globalAppClass.api.ResetPassword(etEmail.getText().toString());

                        }
                    }, new Runnable() {
                        @Override
                        public void run() {

                            // A server error keeps the user on this screen with the address still
                            // entered.
                            if(response.error){

                                Tools.Toast(ActivityForgotPassword.this,getString(R.string.toast_server_returned_error));

                            }else{

                                Tools.Toast(ActivityForgotPassword.this,getString(R.string.toast_password_reset_ok));
                                startActivity(new Intent(ActivityForgotPassword.this,ActivityLoginRegister.class));
                                finish();

                            }

                        }
                    },ActivityForgotPassword.this);

                }

            }
        });

        tvRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The register screen replaces this one, so back from it does not return here.
                startActivity(new Intent(ActivityForgotPassword.this,ActivityRegister.class));
                finish();


            }
        });


    }

    private void GoBack(){

        // Opens the mail-and-password login screen and finishes this one, so the screen that
        // opened this one is not simply resumed.
        startActivity(new Intent(ActivityForgotPassword.this,ActivityLoginMailPassword.class));
        finish();

    }

    @Override
    public void onBackPressed() {

        GoBack();
    }
}
