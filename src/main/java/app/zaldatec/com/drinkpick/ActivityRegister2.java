/*
 * Collects gender, email, nickname and password for a new account, checks them when the save
 * layout is tapped, and creates the user through the shared API object on the application. The two
 * gender buttons set selected_gender and swap their colors. The save handler runs its checks in a
 * fixed order and stops at the first one that fails, showing a toast. The create call stores its
 * result in globalAppClass.userResponse; the follow-up runnable reads it and either shows the
 * error or saves the user JSON locally and opens ActivityRegister3. Both the title bar back button
 * and the hardware back key return to ActivityRegister.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.Locale;

public class ActivityRegister2 extends AppCompatActivity {

    RelativeLayout btnSave;
    GlobalAppClass globalAppClass;

    EditText etEmail;
    EditText etNickName;
    EditText etPassword;
    ImageView backButton;

    Button btnMale;
    Button btnFemale;

    CheckBox chTermsAndConditions;
    TextView tvTermsAndConditions;

    /**
     * Zero means no choice has been made yet, and the save handler will not continue while it
     * stays 0.
     */
    int selected_gender = 0; //1= male, 2= female

    /**
     * Both are passed unchanged to CreateUser, and nothing in this class reassigns them from their
     * initial values.
     */
    String fb_id = "";
    String google_id = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register2);

        // The application object holds the API client, the shared user response and the local
        // storage that this step and the later steps use.
        globalAppClass = (GlobalAppClass)getApplication();

        backButton = findViewById(R.id.titleBarBack);


        etEmail = findViewById(R.id.etEmail);
        etNickName = findViewById(R.id.etNickName);
        etPassword = findViewById(R.id.etPassword);
        btnMale = findViewById(R.id.btnMale);
        btnFemale = findViewById(R.id.btnFemale);
        btnSave = findViewById(R.id.layoutButtonToStep3);
        chTermsAndConditions = findViewById(R.id.chAcceptTerms);
        tvTermsAndConditions = findViewById(R.id.tvTermsAndConditions);




        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the previous step explicitly and finishes this one, so going back does
                // not depend on what is left in the back stack.
                startActivity(new Intent(ActivityRegister2.this, ActivityRegister.class));
                finish();
            }
        });



        tvTermsAndConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hands the terms link to whichever app handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-host.example/terms-of-use.html"));
                startActivity(intent);
            }
        });

        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A white background with dark text marks the chosen button, while the other
                // button gets the bordered transparent drawable and white text, so only one of
                // them looks selected.
                btnMale.setBackgroundColor(ContextCompat.getColor(ActivityRegister2.this, R.color.white));
                btnFemale.setBackgroundDrawable(ContextCompat.getDrawable(ActivityRegister2.this, R.drawable.button_transparent_white_border));

                btnMale.setTextColor(ContextCompat.getColor(ActivityRegister2.this, R.color.text_black));
                btnFemale.setTextColor(ContextCompat.getColor(ActivityRegister2.this, R.color.white));

                selected_gender = 1;
            }
        });


        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Mirror image of the male handler: female becomes the filled button and male goes
                // back to the bordered style.
                btnMale.setBackgroundDrawable(ContextCompat.getDrawable(ActivityRegister2.this, R.drawable.button_transparent_white_border));
                btnFemale.setBackgroundColor(ContextCompat.getColor(ActivityRegister2.this, R.color.white));

                btnMale.setTextColor(ContextCompat.getColor(ActivityRegister2.this, R.color.white));
                btnFemale.setTextColor(ContextCompat.getColor(ActivityRegister2.this, R.color.text_black));

                selected_gender = 2;

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Each check shows one toast and returns, so the user only sees the first problem
                // found in this order: gender, email, nickname, password, terms.
                if(selected_gender == 0) {
                    Tools.Toast(ActivityRegister2.this, getString(R.string.toast_gender_not_selected));
                    return;
                }

                if(!etEmail.getText().toString().contains("@") || etEmail.getText().toString().length() < 6 ) {
                    Tools.Toast(ActivityRegister2.this, getString(R.string.toast_email_not_entered));
                    return;
                }

                // The nickname needs at least three characters.
                if(etNickName.getText().toString().length() <= 2) {
                    Tools.Toast(ActivityRegister2.this, getString(R.string.toast_nickname_not_entered));
                    return;
                }

                // The password needs at least six characters.
                if(etPassword.getText().length() < 6) {
                    Tools.Toast(ActivityRegister2.this, getString(R.string.toast_password_under_min_chars));
                    return;
                }

                if(!chTermsAndConditions.isChecked()) {
                    Tools.Toast(ActivityRegister2.this, getString(R.string.toast_please_accept_terms_and_conditions));
                    return;
                }

                // The button stays disabled until the result runnable enables it again, so further
                // taps cannot start a second CreateUser call while one is running.
                btnSave.setEnabled(false);
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the two opt-in checkboxes at the moment of the call. The form
                        // values are passed along with the fixed argument 1 and the device's
                        // language code, such as "en".
                        globalAppClass.userResponse = globalAppClass.api.CreateUser(selected_gender, etNickName.getText().toString(), etEmail.getText().toString(), etPassword.getText().toString(), 1, fb_id, google_id, Locale.getDefault().getLanguage(), ((CheckBox)findViewById(R.id.chAcceptEmails)).isChecked(), ((CheckBox)findViewById(R.id.chAcceptPush)).isChecked());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        btnSave.setEnabled(true);
                        // The second runnable reads the userResponse that the first runnable
                        // stored. On error the screen stays as it is with the button enabled, so
                        // the user can correct the input and try again.
                        if(globalAppClass.userResponse.response.error) Tools.ToastError(ActivityRegister2.this, globalAppClass.userResponse.response.message);
                        else {
                            // save data to local storage
                            globalAppClass.localStorage.SaveUserData(globalAppClass.userResponse.userData.user_json_string);
                            // Hidden before navigating, so the button cannot be tapped again
                            // during the transition.
                            btnSave.setVisibility(View.INVISIBLE);
                            startActivity(new Intent(ActivityRegister2.this, ActivityRegister3.class));
                            finish();
                        }
                    }
                }, ActivityRegister2.this);

            }
        });

    }

    /**
     * Hardware back behaves the same way as the title bar back button.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ActivityRegister.class));
        finish();
    }
}
