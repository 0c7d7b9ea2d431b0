/*
 * Builds a screen for the partner preferences a user looks for, then saves them to the server.
 * onCreate fills fixed numeric ranges for age, height and weight, and copies the option lists held
 * in the application object into multi-select spinners. LoadData then applies the values stored on
 * the current user. Tapping save runs SaveAndContinue, which reads every spinner and calls the API
 * off the UI path through BackgroundWorker. The completion step replaces the cached user response
 * and closes or moves on. Option index i in each spinner must match element i of the matching
 * keyValuesResponse list, because indices are converted back to ids through that same list.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinnerWhite;

import java.util.LinkedList;
import java.util.List;

/**
 * The gender buttons, range spinners and multi-select spinners hold the whole form state, apart
 * from selected_gender. That field is kept separately because buttons have no selection of their
 * own.
 */
public class ActivityFillInformation extends AppCompatActivity {
    /**
     * Shared application object that supplies the API client, the token, the option lists
     * (keyValuesResponse) and the current user (userResponse). Every step below reads from it.
     */
    GlobalAppClass globalAppClass;
    Button btnMale, btnFemale;
    Spinner spinnerAgeFrom, spinnerAgeTo, spinnerHeightFrom, spinnerHeightTo, spinnerWeightFrom, spinnerWeightTo;
    MultiselectSpinnerWhite spinnerBodyType, spinnerHairColor,spinnerHairLength, spinnerEyeColor, spinnerTotalAppearance,spinnerSexualOrientation, spinnerStatus, spinnerEducation, spinnerProfession;
    MultiselectSpinnerWhite spinnerEthnicity, spinnerExercise, spinnerSmoking;
    Button btnSaveAndFinish;
    ImageView btnBack;
    String[] arrayBodyType, arrayHairColor,arrayHairLength, arrayEyeColor, arrayTotalAppearance,arraySexualOrientation, arrayStatus, arrayEducation, arrayProfession;
    String[] arrayEthnicity, arrayExercise, arraySmoking;
    /**
     * Numeric labels backing the range adapters. The lists are kept after conversion to arrays
     * because SaveAndContinue and LoadData look up values by spinner position in them.
     */
    String[] age,height,weight;
    List<String> ageString = new LinkedList<>();
    List<String> heightString = new LinkedList<>();
    List<String> weightString = new LinkedList<>();
    ArrayAdapter<String> adapterAge,adapterHeight,adapterWeight;
    /**
     * 0 means no gender chosen, 1 male, 2 female. It stays 0 and is sent as 0 if neither button is
     * tapped and the stored user has no gender.
     */
    int selected_gender = 0;
    /**
     * Written by the background half of SaveAndContinue and read by its completion half, so it is
     * the hand-off between the two Runnables.
     */
    Classes.CreateUserResponse response;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fill_information);

        // Casting getApplication() works only if the manifest declares GlobalAppClass as the
        // application class.
        globalAppClass = ((GlobalAppClass)getApplication());

        btnMale                 = (Button)findViewById(R.id.btnMale);
        btnFemale               = (Button)findViewById(R.id.btnFemale);
        spinnerAgeFrom          = (Spinner)findViewById(R.id.spinnerAgeFrom);
        spinnerAgeTo            = (Spinner)findViewById(R.id.spinnerAgeTo);
        spinnerHeightFrom       = (Spinner)findViewById(R.id.spinnerHeightFrom);
        spinnerHeightTo         = (Spinner)findViewById(R.id.spinnerHeightTo);
        spinnerWeightFrom       = (Spinner)findViewById(R.id.spinnerWeightFrom);
        spinnerWeightTo         = (Spinner)findViewById(R.id.spinnerWeightTo);
        spinnerBodyType         = (MultiselectSpinnerWhite)findViewById(R.id.spinnerBodyType);
        spinnerHairColor        = (MultiselectSpinnerWhite)findViewById(R.id.spinnerHairColor);
        spinnerHairLength       = (MultiselectSpinnerWhite)findViewById(R.id.spinnerHairLength);
        spinnerEyeColor         = (MultiselectSpinnerWhite)findViewById(R.id.spinnerEyeColor);
        spinnerTotalAppearance  = (MultiselectSpinnerWhite)findViewById(R.id.spinnerTotalAppearance);
        spinnerSexualOrientation= (MultiselectSpinnerWhite)findViewById(R.id.spinnerSexualOrientation);
        spinnerStatus           = (MultiselectSpinnerWhite)findViewById(R.id.spinnerStatus);
        spinnerEducation        = (MultiselectSpinnerWhite)findViewById(R.id.spinnerEducation);
        spinnerProfession       = (MultiselectSpinnerWhite)findViewById(R.id.spinnerProfession);
        spinnerEthnicity        = (MultiselectSpinnerWhite)findViewById(R.id.spinnerEthnicity);
        spinnerExercise         = (MultiselectSpinnerWhite)findViewById(R.id.spinnerExercise);
        spinnerSmoking          = (MultiselectSpinnerWhite)findViewById(R.id.spinnerSmoking);
        btnSaveAndFinish        = (Button)findViewById(R.id.btnSaveAndFinish);
        btnBack                 = (ImageView)findViewById(R.id.titleBarBack);

        // Ages 18 to 65 inclusive give 48 entries, so spinner position 0 is 18 and position 7 is
        // 25.
        for(int i=18;i<=65;i++) {
            ageString.add(String.valueOf(i));
        }
        // Heights 90 to 239 give 150 entries, since the upper bound is exclusive.
        for(int i=90;i<240;i++) {
            heightString.add(String.valueOf(i));
        }
        // Weights 40 to 199 give 160 entries, again with an exclusive upper bound.
        for(int i=40;i<200;i++) {
            weightString.add(String.valueOf(i));
        }
        // Selected style is a white background with black text; the other button gets the bordered
        // transparent drawable and white text. The female handler and LoadData repeat the same
        // pairing.
        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnMale.setBackgroundColor(ContextCompat.getColor(ActivityFillInformation.this,R.color.white));
                btnMale.setTextColor(ContextCompat.getColor(ActivityFillInformation.this,R.color.text_black));

                btnFemale.setBackgroundResource(R.drawable.button_transparent_white_border);
                btnFemale.setTextColor(ContextCompat.getColor(ActivityFillInformation.this,R.color.white));

                // Only this field records the choice; the colours are purely visual.
                selected_gender = 1;
            }
        });
        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnFemale.setBackgroundColor(ContextCompat.getColor(ActivityFillInformation.this,R.color.white));
                btnFemale.setTextColor(ContextCompat.getColor(ActivityFillInformation.this,R.color.text_black));

                btnMale.setBackgroundResource(R.drawable.button_transparent_white_border);
                btnMale.setTextColor(ContextCompat.getColor(ActivityFillInformation.this,R.color.white));

                selected_gender = 2;
            }
        });
        // The array copies keep the list order, so adapter position i shows the same label as list
        // index i.
        age = ageString.toArray(new String[ageString.size()]);
        height = heightString.toArray(new String[heightString.size()]);
        weight = weightString.toArray(new String[weightString.size()]);

        // Each array is sized to its option list, so an empty list gives a zero-length array and
        // an empty spinner.
        arrayBodyType = new String[globalAppClass.keyValuesResponse.body_type.size()];
        arrayHairColor = new String[globalAppClass.keyValuesResponse.hair_color.size()];
        arrayHairLength = new String[globalAppClass.keyValuesResponse.hair_length.size()];
        arrayEyeColor = new String[globalAppClass.keyValuesResponse.eye_color.size()];
        arrayTotalAppearance = new String[globalAppClass.keyValuesResponse.total_appearance.size()];
        arraySexualOrientation  = new String[globalAppClass.keyValuesResponse.sexual_orientation.size()];
        arrayStatus= new String[globalAppClass.keyValuesResponse.relationship_status.size()];
        arrayEducation=new String[globalAppClass.keyValuesResponse.education.size()];
        arrayProfession=new String[globalAppClass.keyValuesResponse.profession.size()];
        arrayEthnicity = new String[globalAppClass.keyValuesResponse.ethnicity.size()];
        arrayExercise = new String[globalAppClass.keyValuesResponse.exercise.size()];
        arraySmoking = new String[globalAppClass.keyValuesResponse.smoking.size()];

        // Only the display text (value) of each option is copied, in list order. The ids stay in
        // keyValuesResponse and are recovered later by index, so reordering or filtering here
        // would send the wrong ids.
        for(int i=0;i<=globalAppClass.keyValuesResponse.body_type.size()-1; i++)
        {
            arrayBodyType[i] = globalAppClass.keyValuesResponse.body_type.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.hair_color.size()-1; i++)
        {
            arrayHairColor[i] = globalAppClass.keyValuesResponse.hair_color.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.hair_length.size()-1; i++) {
            arrayHairLength[i] = globalAppClass.keyValuesResponse.hair_length.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.eye_color.size()-1; i++)
        {
            arrayEyeColor[i] = globalAppClass.keyValuesResponse.eye_color.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.total_appearance.size()-1; i++)
        {
            arrayTotalAppearance[i] = globalAppClass.keyValuesResponse.total_appearance.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.sexual_orientation.size()-1; i++)
        {
            arraySexualOrientation[i] = globalAppClass.keyValuesResponse.sexual_orientation.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.relationship_status.size()-1; i++)
        {
            arrayStatus[i] = globalAppClass.keyValuesResponse.relationship_status.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.education.size()-1; i++)
        {
            arrayEducation[i] = globalAppClass.keyValuesResponse.education.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.profession.size()-1; i++)
        {
            arrayProfession[i] = globalAppClass.keyValuesResponse.profession.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.ethnicity.size()-1; i++)
        {
            arrayEthnicity[i] = globalAppClass.keyValuesResponse.ethnicity.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.exercise.size()-1; i++)
        {
            arrayExercise[i] = globalAppClass.keyValuesResponse.exercise.get(i).value;
        }
        for(int i=0;i<=globalAppClass.keyValuesResponse.smoking.size()-1; i++)
        {
            arraySmoking[i] = globalAppClass.keyValuesResponse.smoking.get(i).value;
        }

        // All three adapters use one item layout for the closed spinner and another for the
        // drop-down rows.
        adapterAge = new ArrayAdapter<>(this, R.layout.layout_spinner_item,age);
        adapterHeight = new ArrayAdapter<>(this, R.layout.layout_spinner_item,height);
        adapterWeight = new ArrayAdapter<>(this, R.layout.layout_spinner_item,weight);
        adapterAge.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        adapterHeight.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        adapterWeight.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        // From and To spinners share one adapter, so both offer the same value range. Nothing here
        // forces From to be less than or equal to To.
        spinnerAgeFrom.setAdapter(adapterAge);
        spinnerAgeTo.setAdapter(adapterAge);
        spinnerHeightFrom.setAdapter(adapterHeight);
        spinnerHeightTo.setAdapter(adapterHeight);
        spinnerWeightFrom.setAdapter(adapterWeight);
        spinnerWeightTo.setAdapter(adapterWeight);
        // The item layout is set before setItems, so the multi-select spinners render with the
        // same row layout as the range spinners.
        spinnerBodyType.SetResource(R.layout.layout_spinner_item);
        spinnerHairColor.SetResource(R.layout.layout_spinner_item);
        spinnerHairLength.SetResource(R.layout.layout_spinner_item);
        spinnerEyeColor.SetResource(R.layout.layout_spinner_item);
        spinnerTotalAppearance.SetResource(R.layout.layout_spinner_item);
        spinnerSexualOrientation.SetResource(R.layout.layout_spinner_item);
        spinnerStatus.SetResource(R.layout.layout_spinner_item);
        spinnerEducation.SetResource(R.layout.layout_spinner_item);
        spinnerProfession.SetResource(R.layout.layout_spinner_item);
        spinnerEthnicity.SetResource(R.layout.layout_spinner_item);
        spinnerExercise.SetResource(R.layout.layout_spinner_item);
        spinnerSmoking.SetResource(R.layout.layout_spinner_item);

        // Items must be set before LoadData calls setSelectionArray, because the stored selections
        // are index positions into these arrays.
        spinnerBodyType.setItems(arrayBodyType);
        spinnerHairColor.setItems(arrayHairColor);
        spinnerHairLength.setItems(arrayHairLength);
        spinnerEyeColor.setItems(arrayEyeColor);
        spinnerTotalAppearance.setItems(arrayTotalAppearance);
        spinnerSexualOrientation.setItems(arraySexualOrientation);
        spinnerStatus.setItems(arrayStatus);
        spinnerEducation.setItems(arrayEducation);
        spinnerProfession.setItems(arrayProfession);
        spinnerEthnicity.setItems(arrayEthnicity);
        spinnerExercise.setItems(arrayExercise);
        spinnerSmoking.setItems(arraySmoking);
        // The title-bar back arrow discards unsaved edits by closing the screen without calling
        // the API.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSaveAndFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Action 3 makes a successful save simply close this screen; the other action
                // codes handled in SaveAndContinue are not used from here.
                SaveAndContinue(btnSaveAndFinish,3);
            }
        });

        // Runs last because it sets selections on spinners that must already have their adapters
        // and items.
        LoadData();
    }
    /**
     * Disables the tapped view, sends every preference in one API call, then re-enables the view.
     * On success it applies the action code: 1 opens the drinks screen, 2 reopens this screen, 3
     * just closes, and 4 opens hobbies and interests. Every navigating branch also finishes this
     * activity. Any other code still stores the response but leaves the screen open.
     */
    private void SaveAndContinue(final View view, final int action){
        // Prevents a second tap from starting another request while one is pending. It is turned
        // back on in the completion Runnable whatever the outcome.
        view.setEnabled(false);
        new BackgroundWorker(new Runnable() {

            @Override
            public void run() {
                // Range values come from spinner position to list entry to int. For example, an
                // age-from position of 7 gives ageString entry 7, which is 25. Multi-select
                // positions are turned into option ids by Tools.SelectedIndicesToIds against the
                // same keyValuesResponse list that produced the labels. The user hash and
                // api_token identify the caller.
                response=globalAppClass.api.SetHookupInformation(
                        globalAppClass.userResponse.userData.hash,
                        selected_gender,
                        Integer.parseInt(ageString.get(spinnerAgeFrom.getSelectedItemPosition())),
                        Integer.parseInt(ageString.get(spinnerAgeTo.getSelectedItemPosition())),
                        Integer.parseInt(heightString.get(spinnerHeightFrom.getSelectedItemPosition())),
                        Integer.parseInt(heightString.get(spinnerHeightTo.getSelectedItemPosition())),
                        Integer.parseInt(weightString.get(spinnerWeightFrom.getSelectedItemPosition())),
                        Integer.parseInt(weightString.get(spinnerWeightTo.getSelectedItemPosition())),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.body_type,spinnerBodyType.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.hair_color,spinnerHairColor.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.hair_length,spinnerHairLength.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.eye_color,spinnerEyeColor.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.total_appearance,spinnerTotalAppearance.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.sexual_orientation,spinnerSexualOrientation.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.relationship_status,spinnerStatus.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.education,spinnerEducation.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.profession,spinnerProfession.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.ethnicity,spinnerEthnicity.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.exercise,spinnerExercise.getSelectedIndicies()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.smoking,spinnerSmoking.getSelectedIndicies()),
                        globalAppClass.api_token
                );
            }
        },new Runnable() {
            @Override
            public void run() {
                // Re-enabled before the result is checked, so the user can retry after an error.
                view.setEnabled(true);
                // The server reports failure inside the response body. The message is shown as a
                // toast and the screen stays open with the user's edits intact.
                if(response.response.error)
                    Tools.ToastError(ActivityFillInformation.this,response.response.message);
                else {
                    // Replacing the cached user response means the next LoadData, here or
                    // elsewhere, sees the values just saved.
                    globalAppClass.userResponse=response;
                    // Action 2 starts a fresh copy of this activity and then finishes this one.
                    // The new copy reloads its fields from the updated userResponse.
                    if(action==1) {
                        startActivity(new Intent(ActivityFillInformation.this, ActivityDrinks.class));
                        finish();
                    }
                    else if(action==2) {
                        startActivity(new Intent(ActivityFillInformation.this, ActivityFillInformation.class));
                        finish();
                    }
                    else if(action==3)
                        finish();
                    else if(action==4) {
                        startActivity(new Intent(ActivityFillInformation.this, ActivityHobbiesAndInterests.class));
                        finish();
                    }
                }
            }
        },ActivityFillInformation.this);
    }
    /**
     * Hardware back behaves like the title-bar arrow and closes without saving.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Copies the current user's stored preferences into the form. Gender sets the button styles
     * and selected_gender. Multi-select fields convert stored ids to spinner indices with
     * Tools.idsToSelectedIndices. The range spinners are positioned by matching stored numbers
     * against the label lists. Each block is skipped when its stored value is null, leaving that
     * spinner as onCreate set it.
     */
    private void LoadData(){
        // Assumes userResponse and its userData are already loaded; only the gender object itself
        // is null-checked.
        if(globalAppClass.userResponse.userData.l_gender != null) {
            if(globalAppClass.userResponse.userData.l_gender.option == 2) {
                btnFemale.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                btnMale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));

                btnFemale.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                btnMale.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            else if(globalAppClass.userResponse.userData.l_gender.option == 1) {
                btnMale.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                btnFemale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));

                btnMale.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                btnFemale.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            else {
                btnFemale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));
                btnMale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));
                btnFemale.setTextColor(ContextCompat.getColor(this, R.color.white));
                btnMale.setTextColor(ContextCompat.getColor(this, R.color.white));
            }
            // Copied even for options other than 1 or 2, so the value from the server is sent back
            // unchanged if the user does not tap a button.
            selected_gender = globalAppClass.userResponse.userData.l_gender.option;
        }
        // Ids are mapped to positions in keyValuesResponse.body_type, the same list the spinner
        // items came from, so an id missing from that list cannot select anything.
        if(globalAppClass.userResponse.userData.l_body_type != null) {
            spinnerBodyType.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.body_type,globalAppClass.userResponse.userData.l_body_type));
        }
        if(globalAppClass.userResponse.userData.hair_color != null) {
            spinnerHairColor.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.hair_color,globalAppClass.userResponse.userData.l_hair_color));
        }
        if(globalAppClass.userResponse.userData.hair_length != null) {
            spinnerHairLength.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.hair_length,globalAppClass.userResponse.userData.l_hair_length));
        }
        if(globalAppClass.userResponse.userData.eye_color != null) {
            spinnerEyeColor.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.eye_color,globalAppClass.userResponse.userData.l_eye_color));
        }
        if(globalAppClass.userResponse.userData.total_appearance != null) {
            spinnerTotalAppearance.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.total_appearance,globalAppClass.userResponse.userData.l_total_appearance));
        }
        if(globalAppClass.userResponse.userData.sexual_orientation != null) {
            spinnerSexualOrientation.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.sexual_orientation,globalAppClass.userResponse.userData.l_sexual_orientation));
        }
        if(globalAppClass.userResponse.userData.relationship_status != null) {
            spinnerStatus.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.relationship_status,globalAppClass.userResponse.userData.l_relationship_status));
        }
        if(globalAppClass.userResponse.userData.education != null) {
            spinnerEducation.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.education,globalAppClass.userResponse.userData.l_education));
        }
        if(globalAppClass.userResponse.userData.profession != null) {
            spinnerProfession.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.profession,globalAppClass.userResponse.userData.l_profession));
        }
        if(globalAppClass.userResponse.userData.l_education != null) {
            spinnerEducation.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.education,globalAppClass.userResponse.userData.l_education));
        }
        if(globalAppClass.userResponse.userData.l_eye_color != null) {
            spinnerEyeColor.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.eye_color,globalAppClass.userResponse.userData.l_eye_color));
        }
        if(globalAppClass.userResponse.userData.l_sexual_orientation != null) {
            spinnerSexualOrientation.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.sexual_orientation,globalAppClass.userResponse.userData.l_sexual_orientation));
        }
        if(globalAppClass.userResponse.userData.l_hair_color != null) {
            spinnerHairColor.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.hair_color,globalAppClass.userResponse.userData.l_hair_color));
        }
        if(globalAppClass.userResponse.userData.l_hair_length != null) {
            spinnerHairLength.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.hair_length,globalAppClass.userResponse.userData.l_hair_length));
        }
        // A linear scan that selects the position whose label equals the stored height. Labels are
        // unique, so at most one position matches. A stored value outside 90 to 239, such as 250,
        // matches nothing and leaves the spinner where it was.
        for(int i=0;i<=heightString.size()-1;i++){
            if(Integer.parseInt(heightString.get(i)) == globalAppClass.userResponse.userData.l_height_from){
                spinnerHeightFrom.setSelection(i);
            }
        }
        for(int i=0;i<=heightString.size()-1;i++){
            if(Integer.parseInt(heightString.get(i)) == globalAppClass.userResponse.userData.l_height_to){
                spinnerHeightTo.setSelection(i);
            }
        }
        // Same scan for weight. A stored 40 selects position 0 and a stored 199 selects position
        // 159.
        for(int i=0;i<=weightString.size()-1;i++){
            if(Integer.parseInt(weightString.get(i)) == globalAppClass.userResponse.userData.l_weight_from){
                spinnerWeightFrom.setSelection(i);
            }
        }
        for(int i=0;i<=weightString.size()-1;i++){
            if(Integer.parseInt(weightString.get(i)) == globalAppClass.userResponse.userData.l_weight_to){
                spinnerWeightTo.setSelection(i);
            }
        }
        // Same scan for age. A stored 18 selects position 0; 17 or 66 match nothing.
        for(int i=0;i<=ageString.size()-1;i++){
            if(Integer.parseInt(ageString.get(i)) == globalAppClass.userResponse.userData.l_age_from){
                spinnerAgeFrom.setSelection(i);
            }
        }
        for(int i=0;i<=ageString.size()-1;i++){
            if(Integer.parseInt(ageString.get(i)) == globalAppClass.userResponse.userData.l_age_to){
                spinnerAgeTo.setSelection(i);
            }
        }
        // These later blocks key on the l_ fields alone and apply the remaining multi-select
        // preferences the same way as the earlier ones.
        if(globalAppClass.userResponse.userData.l_profession != null) {
            spinnerProfession.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.profession,globalAppClass.userResponse.userData.l_profession));
        }
        if(globalAppClass.userResponse.userData.l_relationship_status != null) {
            spinnerStatus.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.relationship_status,globalAppClass.userResponse.userData.l_relationship_status));
        }
        if(globalAppClass.userResponse.userData.l_sexual_orientation != null) {
            spinnerSexualOrientation.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.sexual_orientation,globalAppClass.userResponse.userData.l_sexual_orientation));
        }
        if(globalAppClass.userResponse.userData.l_total_appearance != null) {
            spinnerTotalAppearance.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.total_appearance,globalAppClass.userResponse.userData.l_total_appearance));
        }
        // Ethnicity, smoking and exercise are only restored here, each from its own l_ field.
        if(globalAppClass.userResponse.userData.l_ethnicity != null) {
            spinnerEthnicity.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.ethnicity,globalAppClass.userResponse.userData.l_ethnicity));
        }
        if(globalAppClass.userResponse.userData.l_smoking != null) {
            spinnerSmoking.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.smoking,globalAppClass.userResponse.userData.l_smoking));
        }
        if(globalAppClass.userResponse.userData.l_exercise != null) {
            spinnerExercise.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.exercise,globalAppClass.userResponse.userData.l_exercise));
        }
    }

}
