/*
 * Lets the user pick hobbies and interests in six categories (music, fashion, food, art, sport,
 * movies) as tappable chips and saves the choice through the API. onCreate builds one FlowTextView
 * chip per entry in globalAppClass.keyValuesResponse, and LoadData then checks the chips whose id
 * appears in the user's saved data in globalAppClass.userResponse. SaveAndContinue turns each
 * category's checked chips into a comma-separated id string with ViewToFilter and sends all six to
 * api.SetHobbiesAndInterests. On success it stores the returned user as
 * globalAppClass.userResponse. The chips must exist before LoadData runs, and both global
 * responses must already be loaded when the activity starts.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.custom.FlowTextView;

import com.nex3z.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class ActivityHobbiesAndInterests extends AppCompatActivity {

    ImageView btnBack;
    /**
     * One FlowLayout per category holds that category's chips; each starts hidden and is shown or
     * hidden by its arrow.
     */
    FlowLayout flowMusic;
    FlowLayout flowFashion;
    FlowLayout flowFood;
    FlowLayout flowArt;
    FlowLayout flowSport;
    FlowLayout flowMovies;

    ImageView flowMusicArrow;
    ImageView flowFashionArrow;
    ImageView flowFoodArrow;
    ImageView flowArtArrow;
    ImageView flowSportsArrow;
    ImageView flowMoviesArrow;

    GlobalAppClass globalAppClass;

    Button btnSaveAndFinish;

    /**
     * These lists keep references to the chips in the order they were added, so LoadData and
     * ViewToFilter can walk them without reading the layouts' children.
     */
    List<FlowTextView> flowMusicText = new ArrayList<>();
    List<FlowTextView> flowFashionText = new ArrayList<>();
    List<FlowTextView> flowFoodText = new ArrayList<>();
    List<FlowTextView> flowArtText = new ArrayList<>();
    List<FlowTextView> flowSportText = new ArrayList<>();
    List<FlowTextView> flowMoviesText = new ArrayList<>();

    /**
     * Kept as a field because the first Runnable in SaveAndContinue assigns it and the second one
     * reads it; an anonymous class cannot assign a local variable.
     */
    Classes.CreateUserResponse response;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobbies_and_interests);
        // The cast only works if the app's Application class is GlobalAppClass; keyValuesResponse
        // and userResponse are read from it below without null checks.
        globalAppClass = (GlobalAppClass) getApplication();

        btnBack = findViewById(R.id.titleBarBack);
        btnSaveAndFinish = findViewById(R.id.btnSaveAndFinish);

        flowMusic = findViewById(R.id.flowMusic);
        flowFashion = findViewById(R.id.flowFashion);
        flowFood = findViewById(R.id.flowFood);
        flowArt = findViewById(R.id.flowArt);
        flowSport = findViewById(R.id.flowSports);
        flowMovies = findViewById(R.id.flowMovies);

        flowMusic.setChildSpacing(30);
        flowFashion.setChildSpacing(30);
        flowFood.setChildSpacing(30);
        flowArt.setChildSpacing(30);
        flowSport.setChildSpacing(30);
        flowMovies.setChildSpacing(30);

        // Every category starts collapsed, so the user expands only the ones they want to edit.
        flowMusic.setVisibility(View.GONE);
        flowFashion.setVisibility(View.GONE);
        flowFood.setVisibility(View.GONE);
        flowArt.setVisibility(View.GONE);
        flowSport.setVisibility(View.GONE);
        flowMovies.setVisibility(View.GONE);

        flowMusicArrow = findViewById(R.id.flowMusicArrow);
        flowFashionArrow = findViewById(R.id.flowFashionArrow);
        flowFoodArrow = findViewById(R.id.flowFoodArrow);
        flowArtArrow = findViewById(R.id.flowArtArrow);
        flowSportsArrow = findViewById(R.id.flowSportsArrow);
        flowMoviesArrow = findViewById(R.id.flowMoviesArrow);

        btnSaveAndFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 3 makes a successful save return to ActivityProfileDetails.
                SaveAndContinue(btnSaveAndFinish, 3);
            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens ActivityProfileDetails explicitly and finishes this screen, so chip
                // changes that were not saved are dropped.
                startActivity(new Intent(ActivityHobbiesAndInterests.this, ActivityProfileDetails.class));
                finish();
            }
        });

        // The bound i <= size - 1 works the same as i < size, so an empty list adds no chips;
        // every chip starts unchecked and LoadData checks it later if it is saved.
        for(int i=0;i<=(globalAppClass.keyValuesResponse.music.size()-1);i++){
            final FlowTextView tv = new FlowTextView(this);

            tv.SetValuesWithKey(globalAppClass.keyValuesResponse.music.get(i));
            tv.SetState(false);

            // tv is final so the listener can capture it; a tap only flips the chip's local state,
            // and nothing is sent until the user saves.
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.ToggleState();
                }
            });

            flowMusicText.add(tv);
            flowMusic.addView(tv);
        }

        // Fashion chips are built the same way as music chips.
        for(int i=0;i<=(globalAppClass.keyValuesResponse.fashion.size()-1);i++){
            final FlowTextView tv = new FlowTextView(this);

            tv.SetValuesWithKey(globalAppClass.keyValuesResponse.fashion.get(i));
            tv.SetState(false);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.ToggleState();
                }
            });

            flowFashionText.add(tv);
            flowFashion.addView(tv);
        }

        // Food chips are built the same way.
        for(int i=0;i<=(globalAppClass.keyValuesResponse.food.size()-1);i++){
            final FlowTextView tv = new FlowTextView(this);

            tv.SetValuesWithKey(globalAppClass.keyValuesResponse.food.get(i));
            tv.SetState(false);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.ToggleState();
                }
            });

            flowFoodText.add(tv);
            flowFood.addView(tv);
        }

        // Art chips are built the same way.
        for(int i=0;i<=(globalAppClass.keyValuesResponse.art.size()-1);i++){
            final FlowTextView tv = new FlowTextView(this);

            tv.SetValuesWithKey(globalAppClass.keyValuesResponse.art.get(i));
            tv.SetState(false);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.ToggleState();
                }
            });

            flowArtText.add(tv);
            flowArt.addView(tv);
        }

        // Sport chips are built the same way.
        for(int i=0;i<=(globalAppClass.keyValuesResponse.sport.size()-1);i++){
            final FlowTextView tv = new FlowTextView(this);

            tv.SetValuesWithKey(globalAppClass.keyValuesResponse.sport.get(i));
            tv.SetState(false);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.ToggleState();
                }
            });

            flowSportText.add(tv);
            flowSport.addView(tv);
        }

        // Movie chips are built the same way.
        for(int i=0;i<=(globalAppClass.keyValuesResponse.movies.size()-1);i++){
            final FlowTextView tv = new FlowTextView(this);

            tv.SetValuesWithKey(globalAppClass.keyValuesResponse.movies.get(i));
            tv.SetState(false);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tv.ToggleState();
                }
            });

            flowMoviesText.add(tv);
            flowMovies.addView(tv);
        }

        flowMusicArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap switches between VISIBLE and GONE; GONE also frees the layout space,
                // and any state other than VISIBLE becomes VISIBLE.
                flowMusic.setVisibility(flowMusic.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        flowFashionArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowFashion.setVisibility(flowFashion.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        flowFoodArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowFood.setVisibility(flowFood.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        flowArtArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowArt.setVisibility(flowArt.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        flowSportsArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowSport.setVisibility(flowSport.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });

        flowMoviesArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flowMovies.setVisibility(flowMovies.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        });


        // Must run after the chip loops above; earlier, the chip lists would be empty and nothing
        // would be preselected.
        LoadData();
    }

    //Load hobbies and interests
    private void LoadData(){
        //Set music hobby and interests
        for(int i=0;i<=(flowMusicText.size()-1);i++){
            for(int j=0;j<=(globalAppClass.userResponse.userData.music.size()-1);j++){
                // Each chip's int id is compared with every saved id, which is a string parsed
                // here. For example, chips 3 and 7 with saved ["7"] leave only chip 7 checked.
                // Saved ids with no matching chip are ignored, duplicates just set true again, and
                // a non-numeric saved value throws NumberFormatException.
                if(flowMusicText.get(i).id == Integer.parseInt(globalAppClass.userResponse.userData.music.get(j))){
                    flowMusicText.get(i).SetState(true);
                }
            }
        }

        //Set fashion interests
        for(int i=0;i<=(flowFashionText.size()-1);i++){
            for(int j=0;j<=(globalAppClass.userResponse.userData.fashion.size()-1);j++){
                // Same matching for fashion, against userData.fashion.
                if(flowFashionText.get(i).id == Integer.parseInt(globalAppClass.userResponse.userData.fashion.get(j))){
                    flowFashionText.get(i).SetState(true);
                }
            }
        }

        //Set food interests
        for(int i=0;i<=(flowFoodText.size()-1);i++){
            for(int j=0;j<=(globalAppClass.userResponse.userData.food.size()-1);j++){
                // Same matching for food, against userData.food.
                if(flowFoodText.get(i).id == Integer.parseInt(globalAppClass.userResponse.userData.food.get(j))){
                    flowFoodText.get(i).SetState(true);
                }
            }
        }

        //Set art interests
        for(int i=0;i<=(flowArtText.size()-1);i++){
            for(int j=0;j<=(globalAppClass.userResponse.userData.art.size()-1);j++){
                // Same matching for art, against userData.art.
                if(flowArtText.get(i).id == Integer.parseInt(globalAppClass.userResponse.userData.art.get(j))){
                    flowArtText.get(i).SetState(true);
                }
            }
        }

        //Set sport hobby and interests
        for(int i=0;i<=(flowSportText.size()-1);i++){
            for(int j=0;j<=(globalAppClass.userResponse.userData.sport.size()-1);j++){
                // Same matching for sport, against userData.sport.
                if(flowSportText.get(i).id == Integer.parseInt(globalAppClass.userResponse.userData.sport.get(j))){
                    flowSportText.get(i).SetState(true);
                }
            }
        }

        //Set movie hobby and interests
        for(int i=0;i<=(flowMoviesText.size()-1);i++){
            for(int j=0;j<=(globalAppClass.userResponse.userData.movies.size()-1);j++){
                // Same matching for movies, against userData.movies.
                if(flowMoviesText.get(i).id == Integer.parseInt(globalAppClass.userResponse.userData.movies.get(j))){
                    flowMoviesText.get(i).SetState(true);
                }
            }
        }
    }

    /**
     * The system back key does the same as the title-bar back arrow: it reopens
     * ActivityProfileDetails and drops unsaved changes.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, ActivityProfileDetails.class));
        finish();
    }

    /**
     * Joins the ids of checked chips in list order, each followed by a comma, then removes the
     * last comma. For example, checked ids 2, 5 and 9 give "2,5,9," and then "2,5,9".
     */
    private String ViewToFilter(List<FlowTextView> chips) {
        String ids = "";
        for (FlowTextView chip : chips) {
            if(chip.checked){
                ids += String.valueOf(chip.id) + ",";
            }
        }

        // With nothing checked, the empty string is returned at once; substring(0, -1) below would
        // throw on it.
        if(ids.equals("")){
            return ids;
        }

        return ids.substring(0, (ids.length() - 1));
    }

    /**
     * The view is disabled first so repeated taps cannot send several saves at once. The action
     * value chooses where to go after a successful save: 1 opens ActivityDrinks, and 2 and 3 open
     * ActivityProfileDetails. With any other value the activity stays open.
     */
    private void SaveAndContinue(final View v, final int action){
        v.setEnabled(false);

        // BackgroundWorker gets two Runnables: the first makes the API call and stores the result
        // in response, and the second acts on that result.
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                // Sends the user's hash and token with one id string per category, each built from
                // the chips' checked state when the call is made.
                response = globalAppClass.api.SetHobbiesAndInterests(globalAppClass.userResponse.userData.hash,
                        ViewToFilter(flowMusicText),
                        ViewToFilter(flowFashionText),
                        ViewToFilter(flowFoodText),
                        ViewToFilter(flowArtText),
                        ViewToFilter(flowSportText),
                        ViewToFilter(flowMoviesText),
                        globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // The view is enabled again whatever the result, so the user can retry after an
                // error.
                v.setEnabled(true);
                // On error only the server message is shown and globalAppClass.userResponse stays
                // as it was.
                if(response.response.error){
                    Tools.ToastError(ActivityHobbiesAndInterests.this, response.response.message);
                }else{
                    // The returned user replaces the global one, so other screens see the newly
                    // saved interests.
                    globalAppClass.userResponse = response;
                    if(action == 1){
                        startActivity(new Intent(ActivityHobbiesAndInterests.this, ActivityDrinks.class));
                        finish();
                    }

                    if(action == 2){
                        startActivity(new Intent(ActivityHobbiesAndInterests.this, ActivityProfileDetails.class));
                        finish();
                    }

                    if(action == 3){
                        startActivity(new Intent(ActivityHobbiesAndInterests.this, ActivityProfileDetails.class));
                        finish();
                    }
                }
            }
        }, ActivityHobbiesAndInterests.this);
    }
}
