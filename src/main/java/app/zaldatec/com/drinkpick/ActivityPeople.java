/*
 * Shows the people at the user's current place in an expandable list, or a toast when the user is
 * not logged into a place. The place id comes from the stored user data and replaces any id passed
 * in the intent. One BackgroundWorker call fetches the people, and the adapter is then built from
 * them, the app's key values, the user's app type and whether the user is in the same place.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.list_adapters.PeopleExpandableAdapter;

public class ActivityPeople extends AppCompatActivity {

    ImageView backButton;
    TextView tvTitle;
    ExpandableListView lvPeople;
    PeopleExpandableAdapter peopleExpandableAdapter;
    GlobalAppClass globalAppClass;
    Classes.GetPeopleInPlaceResponse peopleInPlaceResponse;
    /**
     * This is read from the intent first, then overwritten with the current place's id when one is
     * set.
     */
    int selected_place_id = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_people);

        globalAppClass = (GlobalAppClass) getApplication();

        backButton = (ImageView)findViewById(R.id.titleBarBack);
        tvTitle = (TextView)findViewById(R.id.titleBarTitle);
        lvPeople = (ExpandableListView)findViewById(R.id.lvPeople);

        selected_place_id =getIntent().getIntExtra("selected_place_id", 0);

        // Without a user response or a current place, no fetch is started and the list stays
        // empty; the else branch relies on both being present.
        if((globalAppClass.userResponse == null)
                || (globalAppClass.userResponse.userData.current_place == null)){
            Tools.Toast(this, getString(R.string.toast_not_logged_into_place));
        } else{

            selected_place_id = globalAppClass.userResponse.userData.current_place.id;

            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    // If the current place is null by the time this runs, no request is made.
                    if(globalAppClass.userResponse.userData.current_place != null)
                        peopleInPlaceResponse = globalAppClass.api.GetPeopleInPlaceResponse(
                                globalAppClass.userResponse.userData.hash,
                                selected_place_id,
                                globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if(peopleInPlaceResponse.response.error){
                        Tools.ToastError(ActivityPeople.this,
                                peopleInPlaceResponse.response.message);
                    }
                    else{
                        // Whether the user is in the same place and the user's app type option go
                        // to the adapter together with the people list.
                        peopleExpandableAdapter = new PeopleExpandableAdapter(ActivityPeople.this,
                                peopleInPlaceResponse.people,
                                globalAppClass, globalAppClass.keyValuesResponse,
                                userIsInSamePlace(), globalAppClass.userResponse.userData.app_type.option);
                        lvPeople.setAdapter(peopleExpandableAdapter);
                    }
                }
            }, this);
        }

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * True only when a current place is set and its id equals selected_place_id; false when the
     * application object or the current place is missing.
     */
    private boolean userIsInSamePlace(){
        if(globalAppClass == null)
            return false;
        else{
            if(globalAppClass.userResponse.userData.current_place == null)
                return false;
            else
                return (globalAppClass.userResponse.userData.current_place.id == selected_place_id);
        }
    }
}
