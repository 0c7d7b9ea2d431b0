/*
 * Shows the users returned by the GetAllPicks call in an ExpandableListView. onCreate wires the
 * back button, then hands BackgroundWorker two steps: one stores the API response, and the other
 * reads it and either shows a server-error toast or fills the list with an AllPicksAdapter. Both
 * the title-bar back button and the system back key just finish the activity.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.list_adapters.AllPicksAdapter;

public class ActivityAllPicks extends AppCompatActivity {
    GlobalAppClass globalAppClass;
    ImageView btnBack;
    /**
     * Shared between the two BackgroundWorker runnables: the first assigns it and the second reads
     * it.
     */
    Classes.AllPicksResponse allPicksResponse;
    AllPicksAdapter peopleAdapter;
    ExpandableListView lvPeople;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_picks);
        globalAppClass = (GlobalAppClass) getApplication();

        btnBack = findViewById(R.id.titleBarBack);
        lvPeople = findViewById(R.id.lvPeople);

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPress();
            }
        });

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                // Needs globalAppClass.userResponse and its userData to be set before this
                // activity opens, or this line throws.
                allPicksResponse = globalAppClass.api.GetAllPicks(globalAppClass.userResponse.userData.hash, globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if(allPicksResponse.response.error){
                    Tools.Toast(ActivityAllPicks.this, getString(R.string.toast_server_returned_error));
                }else{
                    // keyValuesResponse from the application object is passed through to the
                    // adapter along with the users.
                    peopleAdapter = new AllPicksAdapter(ActivityAllPicks.this, allPicksResponse.users, globalAppClass, globalAppClass.keyValuesResponse);
                    lvPeople.setAdapter(peopleAdapter);
                }
            }
        }, this);
    }

    @Override
    public void onBackPressed() {
        backPress();
    }

    /**
     * Both exit paths funnel through here, so a change to leaving behaviour needs to be made only
     * once.
     */
    private void backPress(){
        finish();
    }
}
