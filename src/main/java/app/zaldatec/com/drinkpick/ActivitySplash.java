/*
 * Startup screen that initialises the app object, makes sure the required permissions are granted,
 * and then chooses the first real screen. Continue gives BackgroundWorker a fetch step that loads
 * key values, logs an app-start event and, when user data is stored locally, refreshes it from the
 * server to set destination. The result step maps destination to an activity.
 * onRequestPermissionsResult retries after a short delay until every permission is granted, and
 * Continue runs only after that.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import app.zaldatec.com.drinkpick.api.Classes;

import com.facebook.appevents.AppEventsLogger;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.Set;

public class ActivitySplash extends AppCompatActivity {
    GlobalAppClass globalAppClass;
    /**
     * Code for the chosen screen: 0 is login/register, 1 is ActivityRegister3, 2 is
     * ActivityRegister4, 4 is ActivityMap. It stays 0 unless the fetch step changes it.
     */
    int destination = 0;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        globalAppClass = (GlobalAppClass) getApplication();
        globalAppClass.Init(ActivitySplash.this);

        // Continue runs only once all permissions are granted; otherwise the permission-result
        // callback below takes over.
        if (Tools.HasPermissions(this, Tools.PERMISSIONS)) {
            Continue();
        } else {
            ActivityCompat.requestPermissions(this, Tools.PERMISSIONS, Tools.PERMISSIONS_ALL);
        }
    }


    private void Continue()
    {
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                globalAppClass.gpsListener.getLastKnownLocation();

                globalAppClass.keyValuesResponse = globalAppClass.api.GetKeyValues(ActivitySplash.this);
                AppEventsLogger logger = AppEventsLogger.newLogger(ActivitySplash.this);
                logger.logEvent("APP_STARTED");

                // The stored user JSON is parsed only to get the hash. The hash is then used to
                // fetch fresh user data, which replaces userResponse.
                if (globalAppClass.localStorage.getUserData() != null) {

                    globalAppClass.userResponse = new Classes.CreateUserResponse();
                    try {
                        globalAppClass.userResponse.userData = new Classes.UserData().ParseJSON(
                            new JSONObject(globalAppClass.localStorage.getUserData())
                        );
                    } catch (Exception ex) {}

                    globalAppClass.userResponse = globalAppClass.api.GetUserDataByHash(
                        globalAppClass.userResponse.userData.hash,
                        globalAppClass.api_token
                    );

                    // A known user is routed by missing data: no licence gives 1, a licence but no
                    // app type gives 2, and both present give 4. Error code 101 wipes the stored
                    // user and gives 0; any other error leaves destination at 0.
                    if (!globalAppClass.userResponse.response.error) {
                        if (globalAppClass.userResponse.userData.licence == null) {
                            destination = 1;
                        }
                        else {
                            if (globalAppClass.userResponse.userData.app_type == null) {
                                destination = 2;
                            }
                            else {
                                destination = 4;
                            }
                        }
                    }
                    else {
                        if (globalAppClass.userResponse.response.error_code == 101) {
                            globalAppClass.localStorage.SaveUserData(null);
                            destination = 0;
                        }
                    }

                }
                else {
                    destination = 0;
                }

            }
        }, new Runnable() {
            @Override
            public void run() {
                // A key-values error only shows a toast; the splash stays open and no screen is
                // started.
                if (globalAppClass.keyValuesResponse.error) {
                    Tools.Toast(ActivitySplash.this, getString(R.string.toast_server_communication_error));
                }
                else {
                    UnloadSplash();

                    if (destination == 0) {
                        startActivity(new Intent(ActivitySplash.this, ActivityLoginRegister.class));
                        finish();
                    }
                    else if (destination == 1) {
                        startActivity(new Intent(ActivitySplash.this, ActivityRegister3.class));
                        finish();
                    }
                    else if (destination == 2) {
                        startActivity(new Intent(ActivitySplash.this, ActivityRegister4.class));
                        finish();
                    }
                    else if (destination == 4) {
                        Intent intent = new Intent(ActivitySplash.this, ActivityMap.class);
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {
                            Set<String> keys = extras.keySet();
                            Iterator<String> it = keys.iterator();
                            while (it.hasNext()) {
                                String key = it.next();
                                // Every launch extra is passed on to the map screen as a string,
                                // and null values become the text "NULL". For example, an Integer
                                // 5 arrives as "5".
                                intent.putExtra(key, (extras.get(key) == null ? "NULL" : extras.get(key).toString()));
                            }
                        }
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, null);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // After 500 ms the permissions are checked again. If any are still missing they are
        // requested again, so the splash waits until the user grants all of them.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Tools.HasPermissions(ActivitySplash.this, Tools.PERMISSIONS)) {
                    Continue();
                } else {
                    ActivityCompat.requestPermissions(ActivitySplash.this, Tools.PERMISSIONS, Tools.PERMISSIONS_ALL);
                }
            }
        }, 500);
    }


    /**
     * Clears both splash images before the next screen starts.
     */
    private void UnloadSplash() {
        ((ImageView)findViewById(R.id.imageView)).setImageBitmap(null);
        ((ImageView)findViewById(R.id.imageView12)).setImageBitmap(null);
    }

}
