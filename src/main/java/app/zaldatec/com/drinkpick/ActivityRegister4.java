/*
 * Registration step where the user picks one of two app types: the drink button sends 1 to
 * SetAppType and the pick button sends 2. On success the app opens ActivityMap. Each button
 * disables itself while its request runs, and each result runnable reads the appTypeResponse
 * written by its worker runnable. On success the user JSON returned by the call is saved locally,
 * and the in-memory userResponse gets a matching app_type pair, so later screens can see the type
 * without reloading. Pressing back offers to close the app.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;

public class ActivityRegister4 extends AppCompatActivity {


    Button btnDrink;
    Button btnPick;
    GlobalAppClass globalAppClass;

    /**
     * Both buttons' workers write to this field, so it holds whichever request finished last.
     */
    Classes.CreateUserResponse appTypeResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register4);

        globalAppClass = (GlobalAppClass)getApplication();
        btnDrink = findViewById(R.id.btnDrink);
        btnPick = findViewById(R.id.btnPick);



        btnDrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Highlights the drink button in the same white-filled style the earlier steps use
                // for a selection.
                btnDrink.setBackgroundColor(ContextCompat.getColor(ActivityRegister4.this, R.color.white));
                btnPick.setBackgroundDrawable(ContextCompat.getDrawable(ActivityRegister4.this, R.drawable.button_transparent_white_border));
                btnDrink.setTextColor(ContextCompat.getColor(ActivityRegister4.this, R.color.text_black));
                btnPick.setTextColor(ContextCompat.getColor(ActivityRegister4.this, R.color.white));

                // Only the drink button is disabled here, so the pick button can still be tapped
                // while this request runs.
                btnDrink.setEnabled(false);
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Sends type 1 with the stored user hash and the API token.
                        appTypeResponse = globalAppClass.api.SetAppType(globalAppClass.userResponse.userData.hash, 1, globalAppClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The button is enabled again whatever the outcome, which allows a retry
                        // after an error.
                        btnDrink.setEnabled(true);
                        if(appTypeResponse.response.error) Tools.ToastError(ActivityRegister4.this, appTypeResponse.response.message);
                        else {
                            // Updates the in-memory user to type "1" so that it matches what was
                            // just sent.
                            globalAppClass.userResponse.userData.app_type = new Classes.ValuePair().Create("1","1");
                            // Saves the user JSON returned by SetAppType rather than the earlier
                            // CreateUser copy, so local storage holds the response from after the
                            // type change.
                            globalAppClass.localStorage.SaveUserData(appTypeResponse.userData.user_json_string);
                            startActivity(new Intent(ActivityRegister4.this, ActivityMap.class));
                            finish();
                        }
                    }
                }, ActivityRegister4.this);

            }
        });

        btnPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnPick.setEnabled(false);
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Sends type 2 with the same hash and token as the drink path.
                        appTypeResponse = globalAppClass.api.SetAppType(globalAppClass.userResponse.userData.hash, 2, globalAppClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        btnPick.setEnabled(true);
                        if(appTypeResponse.response.error) Tools.ToastError(ActivityRegister4.this, appTypeResponse.response.message);
                        else {
                            // Same two updates as the drink path: the returned JSON is saved and
                            // the in-memory app_type becomes "2".
                            globalAppClass.localStorage.SaveUserData(appTypeResponse.userData.user_json_string);
                            globalAppClass.userResponse.userData.app_type = new Classes.ValuePair().Create("2","2");
                            startActivity(new Intent(ActivityRegister4.this, ActivityMap.class));
                            finish();
                        }
                    }
                }, ActivityRegister4.this);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back does not return to the plan step; the dialog's runnable closes the application.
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
