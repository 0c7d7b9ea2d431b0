/*
 * Lets a newly registered user choose the basic or premium plan and records that choice with
 * SetLicenceType before opening ActivityRegister4. The plan buttons set selected_plan, and the
 * finish button calls setLicence. For premium, when no card is stored, setLicence first opens
 * ActivityCreditCards for a result, and onActivityResult calls setLicence again when that screen
 * returns OK. The class reads the user's hash and card list from globalAppClass.userResponse, so
 * it depends on the previous step having filled it. Pressing back asks whether to close the app
 * instead of returning to the registration screens.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;

public class ActivityRegister3 extends AppCompatActivity {

    RelativeLayout layoutButtonFinish;
    GlobalAppClass globalAppClass;

    Button btnBasic;
    Button btnPremium;

    /**
     * Stays 0 until a plan button is tapped, and setLicence stops with a toast while it is 0.
     */
    int selected_plan = 0; // 1= basic, 2= premium

    /**
     * The worker runnable writes this and the result runnable reads it.
     */
    SimpleResponse licenceResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register3);

        globalAppClass = (GlobalAppClass)getApplication();


        btnBasic = findViewById(R.id.btnBasic);
        btnPremium = findViewById(R.id.btnPremium);
        layoutButtonFinish = findViewById(R.id.layoutButtonFinish);


        btnBasic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_plan = 1;
                btnBasic.setBackgroundColor(ContextCompat.getColor(ActivityRegister3.this, R.color.white));
                btnPremium.setBackgroundDrawable(ContextCompat.getDrawable(ActivityRegister3.this, R.drawable.button_transparent_white_border));
                btnBasic.setTextColor(ContextCompat.getColor(ActivityRegister3.this, R.color.text_black));
                btnPremium.setTextColor(ContextCompat.getColor(ActivityRegister3.this, R.color.white));
            }
        });
        btnPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_plan = 2;
                btnBasic.setBackgroundDrawable(ContextCompat.getDrawable(ActivityRegister3.this, R.drawable.button_transparent_white_border));
                btnPremium.setBackgroundColor(ContextCompat.getColor(ActivityRegister3.this, R.color.white));
                btnBasic.setTextColor(ContextCompat.getColor(ActivityRegister3.this, R.color.white));
                btnPremium.setTextColor(ContextCompat.getColor(ActivityRegister3.this, R.color.text_black));
            }
        });

        layoutButtonFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setLicence();
            }
        });
    }


    /**
     * Called both by the finish button and by a successful return from the card screen. On that
     * second call the plan check and the card list check run again against userResponse.
     */
    private void setLicence() {
        if(selected_plan == 0) {
            Tools.Toast(ActivityRegister3.this, getString(R.string.toast_plan_not_selected));
            return;
        }

        // Premium needs a card: if the card list is empty, the card screen opens with a "register"
        // extra and a request code taken from resources. Basic skips this check and goes straight
        // to the licence call.
        if(selected_plan == 2 && globalAppClass.userResponse.userData.cards.size() == 0 ) {
            startActivityForResult(new Intent(ActivityRegister3.this, ActivityCreditCards.class).putExtra("register", true), getResources().getInteger(R.integer.register_to_card));
        } else
        {
            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    // Sends the user hash, the plan number (1 or 2) and the app's API token.
                    licenceResponse = globalAppClass.api.SetLicenceType(globalAppClass.userResponse.userData.hash, selected_plan, globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    // On error the user stays on this screen and can tap finish again.
                    if(licenceResponse.error) Tools.ToastError(ActivityRegister3.this, licenceResponse.message);
                    else {
                        startActivity(new Intent(ActivityRegister3.this, ActivityRegister4.class));
                        finish();
                    }
                }
            }, ActivityRegister3.this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the card screen's request code together with RESULT_OK retries the licence step. A
        // cancelled card screen leaves the user on the plan choice.
        if(requestCode == getResources().getInteger(R.integer.register_to_card) && resultCode == RESULT_OK) setLicence();
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Confirmation dialog whose supplied runnable closes the whole application through
        // Tools.CloseApplication.
        new DialogYesNo(this, getString(R.string.dialog_exit_app_title), getString(R.string.dialog_exit_app_message), new Runnable()
        {
            @Override
            public void run()
            {
                Tools.CloseApplication();
            }
        }, null, true);
    }
}
