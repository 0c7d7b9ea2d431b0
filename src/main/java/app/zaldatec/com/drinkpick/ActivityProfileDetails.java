/*
 * Lets a signed-in user view and edit their profile, pick a gender, avatar or camera photo, save,
 * or delete the account. onCreate binds the views and fills each option spinner from the key/value
 * lists in GlobalAppClass. It then calls LoadData to copy the stored userData into the widgets,
 * then LoadAvatarsByGender and SetSelectedAvatar to draw and highlight the avatars.
 * selected_gender, selected_avatar, user_img_changed and userImg are shared by the click handlers,
 * onActivityResult and SaveAndContinue. SaveAndContinue validates three text fields and sends
 * everything through BackgroundWorker, optionally uploads the photo, then stores the returned
 * userData and opens the screen chosen by a step number.
 */
package app.zaldatec.com.drinkpick;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.custom.ArrayAdapterWithSelection;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinnerWhite;
import app.zaldatec.com.drinkpick.custom.RoundedImageView;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;

import com.tsongkha.spinnerdatepicker.DatePicker;
import com.tsongkha.spinnerdatepicker.DatePickerDialog;
import com.tsongkha.spinnerdatepicker.SpinnerDatePickerDialogBuilder;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;

public class ActivityProfileDetails extends AppCompatActivity {
    /**
     * Cast from getApplication in onCreate; every API call and all stored profile and option data
     * are reached through it.
     */
    GlobalAppClass globalAppClass;

    Button btnFemale,btnMale,btnChooseYourDrinks,btnSaveAndFinish,btnHobbiesAndInterests,btnDeleteAccount;

    EditText etDateOfBirth,etNickname,etEmail;

    ImageView btnBack,imgAvatar1,imgAvatar2,imgAvatar3,imgAvatar4,imgAvatar5,imgAvatar6;
    HorizontalScrollView avatarScroll;
    RoundedImageView imgUserPhoto;
    CheckBox chEmailNotifications,chPushNotifications;

    /**
     * Single-choice spinners; except height and weight, each position maps to the same index in
     * the matching keyValuesResponse list.
     */
    Spinner spinnerEducation,spinnerProfession,spinnerHairColor,spinnerEyeColor,spinnerStatus,spinnerHeight,spinnerWeight,spinnerHairLength,spinnerTotalAppearance,spinnerSexualOrientation,spinnerEthnicity,spinnerSmoking,spinnerExercise;

    /**
     * The only multi-choice field; its selection is a set of indices into
     * keyValuesResponse.body_type, converted to and from ids through Tools.
     */
    MultiselectSpinnerWhite spinnerBodyType;

    /**
     * Display text for the height spinner, copied from heightString so that array position and
     * list position are the same index.
     */
    String[] height;
    String[] weight;
    /**
     * Display arrays hold only the value text of each option; the option id is looked up again by
     * the same index when saving.
     */
    String[] arrayBodyType;
    String[] arrayHairColor;
    String[] arrayHairLength;
    String[] arrayEyeColor;
    String[] arrayTotalAppearance;
    String[] arraySexualOrientation;
    String[] arrayStatus;
    String[] arrayEducation;
    String[] arrayProfession;
    String[] arrayEthnicity;
    String[] arraySmoking;
    String[] arrayExercise;

    /**
     * One adapter per single-choice spinner, each built over the display array of the same name.
     */
    ArrayAdapterWithSelection adapterHeight;
    ArrayAdapterWithSelection adapterWeight;
    ArrayAdapterWithSelection adapterHairColor;
    ArrayAdapterWithSelection adapterHairLength;
    ArrayAdapterWithSelection adapterEyeColor;
    ArrayAdapterWithSelection adapterTotalAppearance;
    ArrayAdapterWithSelection adapterSexualOrientation;
    ArrayAdapterWithSelection adapterStatus;
    ArrayAdapterWithSelection adapterEducation;
    ArrayAdapterWithSelection adapterProfession;
    ArrayAdapterWithSelection adapterEthnicity;
    ArrayAdapterWithSelection adapterSmoking;
    ArrayAdapterWithSelection adapterExercise;

    /**
     * Heights 90 through 239 as text, 150 entries filled in onCreate; LoadData searches this list
     * to turn a stored height into a spinner position.
     */
    List<String> heightString = new LinkedList<String>();
    /**
     * Weights 40 through 199 as text, 160 entries; LoadData searches it the same way as
     * heightString.
     */
    List<String> weightString = new LinkedList<String>();


    /**
     * Stays 0 until LoadData copies userData.gender.option, if present. The value 1 picks the man
     * images and button styling, and any other value picks the woman set.
     */
    int selected_gender = 0;
    /**
     * Avatar id sent on save. 1–6 are the man images, 7–12 are the same six slots in the woman
     * set, and -1 means a camera photo is used. Example: woman slot 3 is id 9, and 9 - 6 = 3 gives
     * back the man slot.
     */
    int selected_avatar = 1;
    /**
     * Becomes true only after a camera photo decodes; it makes SaveAndContinue upload userImg and
     * copy the returned photo data into userData.
     */
    boolean user_img_changed = false;

    /**
     * Camera photo after scaling to a quarter of each side and EXIF rotation; this bitmap is the
     * one previewed, uploaded and saved to file.
     */
    Bitmap userImg ;
    /**
     * Written in the save worker only when user_img_changed is true; the completion runnable reads
     * it under that same condition.
     */
    Classes.SetUserPhotoResponse userPhotoUpload;

    /**
     * Set by the first BackgroundWorker runnable in SaveAndContinue and read by the second, so it
     * must be assigned before the completion runs.
     */
    Classes.CreateUserResponse response;

    /**
     * Filled by the delete call and read by the completion runnable that follows it.
     */
    SimpleResponse deleteAccountResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_details);

        // onCreate dereferences userResponse.userData and keyValuesResponse without null checks,
        // so both must already be loaded when this screen starts.
        globalAppClass = (GlobalAppClass) getApplication();

        btnBack = (ImageView)findViewById(R.id.titleBarBack);
        btnChooseYourDrinks = (Button)findViewById(R.id.btnFindYourDrinks);
        btnSaveAndFinish  = (Button)findViewById(R.id.btnSaveAndFinish);
        btnHobbiesAndInterests = (Button)findViewById(R.id.btnHobbiesAndInterests);
        btnDeleteAccount = (Button)findViewById(R.id.btnDeleteAccount);
        etNickname = (EditText)findViewById(R.id.etNickName);
        etEmail = (EditText)findViewById(R.id.etEmail);
        etDateOfBirth = (EditText)findViewById(R.id.etDateOfBirth);
        spinnerWeight = (Spinner)findViewById(R.id.spinnerWeight);
        spinnerHeight = (Spinner)findViewById(R.id.spinnerHeight);
        avatarScroll = (HorizontalScrollView)findViewById(R.id.scrollAvatar);

        // Not focusable, so tapping never raises the keyboard. The click listener below opens a
        // date picker, and only that picker and LoadData set this text.
        etDateOfBirth.setFocusable(false);
        etDateOfBirth.setClickable(true);
        chEmailNotifications = (CheckBox)findViewById(R.id.chAcceptEmails);
        chPushNotifications = (CheckBox)findViewById(R.id.chAcceptPush);

        imgUserPhoto = (RoundedImageView)findViewById(R.id.imgAddImage);

        // Account deletion asks for confirmation first; nothing is sent unless the dialog runs the
        // Runnable given to it.
        btnDeleteAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new DialogYesNo(ActivityProfileDetails.this, getString(R.string.dialog_delete_account_title), getString(R.string.dialog_delete_account_message), new Runnable() {

                            @Override
                            public void run() {
                                // The first Runnable makes the network call; the second reads
                                // deleteAccountResponse afterwards to update the UI.
                                new BackgroundWorker(new Runnable() {
                                    @Override
                                    public void run() {

                                        deleteAccountResponse = globalAppClass.api.DeleteAccount(globalAppClass.userResponse.userData.hash, globalAppClass.api_token);

                                    }
                                }, new Runnable() {
                                    @Override
                                    public void run() {
                                        // On error the server message is shown and the screen
                                        // stays. Otherwise the stored user is replaced with null,
                                        // the login/register screen opens, and this activity
                                        // finishes so Back does not return to a deleted profile.
                                        if(deleteAccountResponse.error)
                                              Tools.Toast(ActivityProfileDetails.this, deleteAccountResponse.message);
                                        else
                                        {
                                            globalAppClass.localStorage.SaveUserData(null);
                                            startActivity(new Intent(ActivityProfileDetails.this,ActivityLoginRegister.class));
                                            finish();
                                        }
                                    }
                                }, ActivityProfileDetails.this);
                            }
                        },null,true);
            }
        });

        etDateOfBirth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                // The picker is built on each tap, so its default date always reflects the current
                // stored birthday.
                SpinnerDatePickerDialogBuilder builder = new SpinnerDatePickerDialogBuilder();

                builder.context(ActivityProfileDetails.this)
                        .callback(new DatePickerDialog.OnDateSetListener() {
                                      @Override
                                      public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                                          // Day, month and year are joined with slashes, each
                                          // passed through Tools.DoubleDigitFormat. monthOfYear is
                                          // 0-based, hence the +1. Example: a pick arriving as
                                          // (1990, 2, 5) writes day 5, month 3, year 1990.
                                          etDateOfBirth.setText( Tools.DoubleDigitFormat(dayOfMonth) + "/" + Tools.DoubleDigitFormat(monthOfYear + 1) + "/" + Tools.DoubleDigitFormat(year));
                                      }
                                  })
                        .maxDate(2018,Calendar.JANUARY,1)
                        .minDate(1960,Calendar.JANUARY,1);
                        // Preselects the stored birthday only when it is non-null, not the literal
                        // "false", and longer than 8 characters. The parsed array is read as day,
                        // month and year, and the month minus 1 restores the 0-based month that
                        // the builder expects.
                        if(globalAppClass.userResponse.userData.birthday != null && !globalAppClass.userResponse.userData.birthday.equals("false") && globalAppClass.userResponse.userData.birthday.length() > 8) {

                            int[] parsed_date = Tools.ParseStringToDate(globalAppClass.userResponse.userData.birthday);
                            builder.defaultDate(parsed_date[2], parsed_date[1] - 1, parsed_date[0]);
                        }


                builder.build().show();

            }
        });


        imgUserPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Installs a VM policy built with no detections, replacing whatever VM policy the
                // process had before the camera intent is sent.
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                takePictureIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                // The camera writes straight into the file at Tools.getUserPhotoFilePath, exposed
                // through FileProvider with this authority. The authority must match a provider
                // declared by the app, and onActivityResult decodes that same path.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(ActivityProfileDetails.this, "app.zaldatec.com.drinkpick.fileProvider", new File(Tools.getUserPhotoFilePath(ActivityProfileDetails.this))));

                // The request code comes from an integer resource, and onActivityResult compares
                // against the same resource, so the two stay in sync.
                startActivityForResult(takePictureIntent, getResources().getInteger(R.integer.image_from_camera_result));

            }
        });

        spinnerBodyType = (MultiselectSpinnerWhite)findViewById(R.id.spinnerBodyType);
        spinnerHairColor= (Spinner)findViewById(R.id.spinnerHairColor);
        spinnerHairLength= (Spinner)findViewById(R.id.spinnerHairLength);
        spinnerEyeColor= (Spinner)findViewById(R.id.spinnerEyeColor);
        spinnerTotalAppearance= (Spinner)findViewById(R.id.spinnerTotalAppearance);
        spinnerSexualOrientation= (Spinner)findViewById(R.id.spinnerSexualOrientation);
        spinnerStatus= (Spinner)findViewById(R.id.spinnerStatus);
        spinnerEducation= (Spinner)findViewById(R.id.spinnerEducation);
        spinnerProfession= (Spinner)findViewById(R.id.spinnerProfession);
        spinnerEthnicity= (Spinner)findViewById(R.id.spinnerEthnicity);
        spinnerSmoking= (Spinner)findViewById(R.id.spinnerSmoking);
        spinnerExercise= (Spinner)findViewById(R.id.spinnerExercise);


        // Upper bounds are exclusive: heights run 90–239 and weights run 40–199. Index i maps to
        // value start + i; for example, height index 85 is 175.
        for (int i = 90; i < 240; i++) {
            heightString.add(String.valueOf(i));
        }

        for (int i = 40; i < 200; i++) {
            weightString.add(String.valueOf(i));
        }

        btnMale = (Button)findViewById(R.id.btnMale);
        btnFemale= (Button)findViewById(R.id.btnFemale);

        imgAvatar1 = (ImageView) findViewById(R.id.avatar1);
        imgAvatar2 = (ImageView) findViewById(R.id.avatar2);
        imgAvatar3 = (ImageView) findViewById(R.id.avatar3);
        imgAvatar4 = (ImageView) findViewById(R.id.avatar4);
        imgAvatar5 = (ImageView) findViewById(R.id.avatar5);
        imgAvatar6 = (ImageView) findViewById(R.id.avatar6);

        // Read before LoadData runs; a stored -1 later makes SetSelectedAvatar show the saved
        // photo file instead of highlighting a slot.
        selected_avatar = globalAppClass.userResponse.userData.avatar;

        // Each array has the length of its option list, so index i in a display array and index i
        // in keyValuesResponse describe the same option. SaveAndContinue depends on this when it
        // maps spinner positions back to option ids.
        arrayBodyType = new String[globalAppClass.keyValuesResponse.body_type.size()];
        arrayHairColor = new String[globalAppClass.keyValuesResponse.hair_color.size()];
        arrayHairLength = new String[globalAppClass.keyValuesResponse.hair_length.size()];
        arrayEyeColor = new String[globalAppClass.keyValuesResponse.eye_color.size()];
        arrayTotalAppearance = new String[globalAppClass.keyValuesResponse.total_appearance.size()];
        arraySexualOrientation = new String[globalAppClass.keyValuesResponse.sexual_orientation.size()];
        arrayStatus = new String[globalAppClass.keyValuesResponse.relationship_status.size()];
        arrayEducation = new String[globalAppClass.keyValuesResponse.education.size()];
        arrayProfession = new String[globalAppClass.keyValuesResponse.profession.size()];
        height = heightString.toArray(new String[heightString.size()]);
        weight = weightString.toArray(new String[weightString.size()]);
        arrayEthnicity = new String[globalAppClass.keyValuesResponse.ethnicity.size()];
        arraySmoking = new String[globalAppClass.keyValuesResponse.smoking.size()];
        arrayExercise = new String[globalAppClass.keyValuesResponse.exercise.size()];


        // Height and weight adapters show plain numbers; SaveAndContinue parses the selected text
        // back to int.
        adapterHeight = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,height);
        adapterWeight = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,weight);

        adapterHeight.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        adapterWeight.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);

        spinnerHeight.setAdapter(adapterHeight);
        spinnerWeight.setAdapter(adapterWeight);

        // The bounds 0 through size-1 cover every option; an empty list leaves an empty array and
        // an empty spinner.
        for (int i = 0;i <= globalAppClass.keyValuesResponse.body_type.size()-1; i ++){
            arrayBodyType[i] = globalAppClass.keyValuesResponse.body_type.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.hair_color.size()-1; i ++){
            arrayHairColor[i] = globalAppClass.keyValuesResponse.hair_color.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.hair_length.size()-1; i ++){
            arrayHairLength[i] = globalAppClass.keyValuesResponse.hair_length.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.eye_color.size()-1; i ++){
            arrayEyeColor[i] = globalAppClass.keyValuesResponse.eye_color.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.total_appearance.size()-1; i ++){
            arrayTotalAppearance[i] = globalAppClass.keyValuesResponse.total_appearance.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.sexual_orientation.size()-1; i ++){
            arraySexualOrientation[i] = globalAppClass.keyValuesResponse.sexual_orientation.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.relationship_status.size()-1; i ++){
            arrayStatus[i] = globalAppClass.keyValuesResponse.relationship_status.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.education.size()-1; i ++){
            arrayEducation[i] = globalAppClass.keyValuesResponse.education.get(i).value;
        }

        for (int i = 0;i <= globalAppClass.keyValuesResponse.profession.size()-1; i ++){
            arrayProfession[i] = globalAppClass.keyValuesResponse.profession.get(i).value;
        }

       for (int i = 0;i <= globalAppClass.keyValuesResponse.ethnicity.size()-1; i ++){
            arrayEthnicity[i] = globalAppClass.keyValuesResponse.ethnicity.get(i).value;
        }
        for (int i = 0;i <= globalAppClass.keyValuesResponse.smoking.size()-1; i ++){
            arraySmoking[i] = globalAppClass.keyValuesResponse.smoking.get(i).value;
        }
        for (int i = 0;i <= globalAppClass.keyValuesResponse.exercise.size()-1; i ++){
            arrayExercise[i] = globalAppClass.keyValuesResponse.exercise.get(i).value;
        }


        // The multi-choice spinner takes the array directly rather than an adapter.
        spinnerBodyType.setItems(arrayBodyType);

        // Every single-choice spinner uses the same item and dropdown layouts, wired in the same
        // three steps.
        adapterHairColor = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayHairColor);
        adapterHairColor.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerHairColor.setAdapter(adapterHairColor);

        adapterHairLength= new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayHairLength);
        adapterHairLength.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerHairLength.setAdapter(adapterHairLength);

        adapterEyeColor = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayEyeColor);
        adapterEyeColor.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerEyeColor.setAdapter(adapterEyeColor);

        adapterTotalAppearance = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayTotalAppearance);
        adapterTotalAppearance.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerTotalAppearance.setAdapter(adapterTotalAppearance);

        adapterSexualOrientation = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arraySexualOrientation);
        adapterSexualOrientation.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerSexualOrientation.setAdapter(adapterSexualOrientation);


        adapterStatus = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayStatus);
        adapterStatus.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerStatus.setAdapter(adapterStatus);


        adapterEducation = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayEducation);
        adapterEducation.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerEducation.setAdapter(adapterEducation);

        adapterProfession = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayProfession);
        adapterProfession.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerProfession.setAdapter(adapterProfession);

        adapterEthnicity = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayEthnicity);
        adapterEthnicity.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerEthnicity.setAdapter(adapterEthnicity);

        adapterSmoking = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arraySmoking);
        adapterSmoking.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerSmoking.setAdapter(adapterSmoking);

        adapterExercise = new ArrayAdapterWithSelection(this,R.layout.layout_spinner_item,arrayExercise);
        adapterExercise.setDropDownViewResource(R.layout.layout_spinner_dropdown_item);
        spinnerExercise.setAdapter(adapterExercise);

        // Each slot maps to id n when selected_gender is 1 and to n + 6 otherwise. This includes
        // gender 0, before LoadData has found any gender.
        imgAvatar1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example: the woman set with slot 1 tapped gives id 7, which SetSelectedAvatar
                // highlights in the same first view.
                if(selected_gender == 1)
                    selected_avatar = 1;
                else
                    selected_avatar = 7;

                 // Choosing an avatar sets selected_avatar away from -1. A photo taken earlier
                 // keeps user_img_changed true, so it is still uploaded on save.
                 SetSelectedAvatar();
            }
        });

        imgAvatar2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_gender == 1)
                    selected_avatar = 2;
                else
                    selected_avatar = 8;

                SetSelectedAvatar();

                }
            });

        imgAvatar3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_gender == 1)
                    selected_avatar = 3;
                else
                    selected_avatar = 9;

                SetSelectedAvatar();
            }
        });

        imgAvatar4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_gender == 1)
                    selected_avatar = 4;
                else
                    selected_avatar = 10;

                SetSelectedAvatar();
            }
        });

        imgAvatar5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_gender == 1)
                    selected_avatar = 5;
                else
                    selected_avatar = 11;

                SetSelectedAvatar();
            }
        });

        imgAvatar6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(selected_gender == 1)
                    selected_avatar = 6;
                else
                    selected_avatar = 12;

                SetSelectedAvatar();
            }
        });


        // Leaves without saving; edits made on this screen are dropped.
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });



        btnFemale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switching gender swaps the images and the button styles, and moves
                // selected_avatar to the same slot in the new set, so the highlighted slot and the
                // id sent on save agree.
                selected_gender = 2;
                // Ids already in 7–12 and the photo marker -1 pass through unchanged; only 1–6
                // shift up. Slots n and n + 6 highlight the same view, so SetSelectedAvatar is not
                // called again here.
                if(selected_avatar >= 1 && selected_avatar <= 6)
                    selected_avatar += 6;
                SetGenderButtons();
                LoadAvatarsByGender();
            }
        });

        btnMale.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected_gender = 1;
                // Ids 7–12 drop to 1–6. The -1 photo marker is not greater than 6, so it stays -1.
                if(selected_avatar > 6)
                    selected_avatar -= 6;
                SetGenderButtons();
                LoadAvatarsByGender();
            }
        });

        btnChooseYourDrinks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The second argument is the step that SaveAndContinue uses after a successful
                // save: 1 opens drinks, 3 just closes, and 4 opens hobbies.
                SaveAndContinue(btnChooseYourDrinks, 1);
            }
        });
        btnSaveAndFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAndContinue(btnSaveAndFinish, 3);
            }
        });
        btnHobbiesAndInterests.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveAndContinue(btnHobbiesAndInterests, 4);
            }
        });


        // Order matters. LoadData sets selected_gender, so LoadAvatarsByGender draws the matching
        // set. If it ran first, gender 0 would show the woman images even for a stored man
        // profile. SetSelectedAvatar then draws the highlight over the final images.
        LoadData();
        LoadAvatarsByGender();
        SetSelectedAvatar();

        // On finger-up, focus is taken from any EditText under rootLayout and the keyboard is
        // hidden. The listener returns false, so the spinner still receives the touch and opens
        // its list.
        spinnerBodyType.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                     }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        // Same focus-clearing and keyboard-hiding step as the body type spinner, for the
        // profession list.
        spinnerProfession.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        // Repeated per spinner; each listener differs only in the spinner it is attached to.
        spinnerEducation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });


        spinnerStatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerSexualOrientation.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerTotalAppearance.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerEyeColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });


        spinnerHairLength.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerHairColor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerExercise.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerSmoking.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });

        spinnerEthnicity.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_UP) {

                    View focused = findViewById(R.id.rootLayout).findFocus();
                    if (focused instanceof EditText) {
                        focused.clearFocus();
                    }
                    Tools.HideKeyboard(spinnerHairColor,ActivityProfileDetails.this);
                }

                return false;
            }
        });
    }

    /**
     * Handles only the camera request. Any other request code, or a cancelled capture, leaves the
     * preview and all photo state untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(resultCode == RESULT_OK && requestCode == getResources().getInteger(R.integer.image_from_camera_result))
        {

                try
                {

                    // BitmapFactory.decodeFile returns null when the file is missing or
                    // unreadable; in that case nothing changes and no upload is marked.
                    Bitmap decoded =BitmapFactory.decodeFile(Tools.getUserPhotoFilePath(this));
                    if(decoded != null)
                    {
                        userImg = decoded;
                        float width = userImg.getWidth();
                        float height = userImg.getHeight();
                        // Each side is divided by 4 as a float, then truncated. Example: 4000×3000
                        // becomes 1000×750, and a width of 4001 also gives 1000.
                        userImg = Bitmap.createScaledBitmap(userImg, (int)(width / 4), (int)(height / 4), true);
                        // Rotation uses the EXIF data in the file on disk, because the scaled
                        // bitmap carries no orientation of its own.
                        userImg = Tools.rorateImageEXIF(userImg, Tools.getUserPhotoFilePath(this));

                        imgUserPhoto.setImageBitmap(userImg);
                        user_img_changed = true;
                        // The -1 marker is sent as the avatar id with the personal data. It also
                        // tells SetSelectedAvatar to show the saved photo file on a later load.
                        selected_avatar = -1;
                    }


                }
                catch (Exception e)
                {
                    // An exception thrown before user_img_changed is set leaves that flag as it
                    // was, so no upload is triggered by this capture.
                    Log.e("DIP", "Image failed ... " + e.getMessage());

                }

        }

    }


    // -- SELECT GENDER

    private void SetGenderButtons() {
        // Gender 1 fills Male with white and black text and outlines Female. Any other value,
        // including 0, styles the buttons the other way round.
        if(selected_gender == 1) {
            btnMale.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            btnFemale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));

            btnMale.setTextColor(ContextCompat.getColor(this, R.color.text_black));
            btnFemale.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
        else {
            btnFemale.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
            btnMale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));

            btnFemale.setTextColor(ContextCompat.getColor(this, R.color.text_black));
            btnMale.setTextColor(ContextCompat.getColor(this, R.color.white));
        }
    }


    // --- AVATARS
    private void LoadAvatarsByGender() {

            // Any value other than 1 loads the woman images; only the drawables change, so
            // highlight backgrounds set by SetSelectedAvatar remain.
            if(selected_gender == 1){
                imgAvatar1.setImageResource(R.drawable.avatar_man1);
                imgAvatar2.setImageResource(R.drawable.avatar_man2);
                imgAvatar3.setImageResource(R.drawable.avatar_man3);
                imgAvatar4.setImageResource(R.drawable.avatar_man4);
                imgAvatar5.setImageResource(R.drawable.avatar_man5);
                imgAvatar6.setImageResource(R.drawable.avatar_man6);
            } else {
                imgAvatar1.setImageResource(R.drawable.avatar_woman1);
                imgAvatar2.setImageResource(R.drawable.avatar_woman2);
                imgAvatar3.setImageResource(R.drawable.avatar_woman3);
                imgAvatar4.setImageResource(R.drawable.avatar_woman4);
                imgAvatar5.setImageResource(R.drawable.avatar_woman5);
                imgAvatar6.setImageResource(R.drawable.avatar_woman6);

        }
    }

    /**
     * Clears all six highlights, then circles the one slot that selected_avatar maps to, where ids
     * n and n + 6 share slot n. Each scroll is posted to run 150 ms later on the main thread.
     * Slots 1–3 scroll the strip to its start, and slots 4–6 and -1 pass avatarScroll.getRight()
     * as the x offset to move toward its end.
     */
    private void SetSelectedAvatar(){

        imgAvatar1.setBackgroundColor(Color.TRANSPARENT);
        imgAvatar2.setBackgroundColor(Color.TRANSPARENT);
        imgAvatar3.setBackgroundColor(Color.TRANSPARENT);
        imgAvatar4.setBackgroundColor(Color.TRANSPARENT);
        imgAvatar5.setBackgroundColor(Color.TRANSPARENT);
        imgAvatar6.setBackgroundColor(Color.TRANSPARENT);

        switch (selected_avatar){

            case 1:
            case 7:
                imgAvatar1.setBackgroundResource(R.drawable.image_circle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avatarScroll.scrollTo(0, 0);
                    }
                }, 150);

                break;
            case 2:
            case 8:
                imgAvatar2.setBackgroundResource(R.drawable.image_circle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avatarScroll.scrollTo(0, 0);
                    }
                }, 150);
                break;
            case 3:
            case 9:
                imgAvatar3.setBackgroundResource(R.drawable.image_circle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avatarScroll.scrollTo(0, 0);
                    }
                }, 150);
                break;
            case 4:
            case 10:
                imgAvatar4.setBackgroundResource(R.drawable.image_circle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avatarScroll.scrollTo(avatarScroll.getRight(), 0);
                    }
                }, 150);
                break;
            case 5:
            case 11:
                imgAvatar5.setBackgroundResource(R.drawable.image_circle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avatarScroll.scrollTo(avatarScroll.getRight(), 0);
                    }
                }, 150);
                break;
            case 6:
            case 12:
                imgAvatar6.setBackgroundResource(R.drawable.image_circle);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        avatarScroll.scrollTo(avatarScroll.getRight(), 0);
                    }
                }, 150);
                break;
            // The photo case highlights no slot. It reads the saved photo file into a local
            // bitmap, leaving the field userImg unchanged, and shows it only if the file decodes
            // to a non-null bitmap. Any id outside -1 and 1–12 leaves every slot plain.
            case -1:
                Bitmap userImg = Tools.GetUserBitmap(Tools.getUserPhotoFilePath(this));
                if(userImg != null) {
                    imgUserPhoto.setImageBitmap(userImg);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            avatarScroll.scrollTo(avatarScroll.getRight(), 0);
                        }
                    }, 150);
                }
                break;

        }
    }


    /**
     * The button v is passed in so it can be disabled for the duration of the request. nextStep
     * picks the screen opened after a successful save.
     */
    private void SaveAndContinue(final View v,final int nextStep){
        // CHECK DATA
        if(etNickname.getText().toString().equals("")) {
            Tools.Toast(this, getString(R.string.toast_nickname_not_entered));
            etNickname.requestFocus();
            return;
        }

        if(etEmail.getText().toString().equals("")) {
            Tools.Toast(this, getString(R.string.toast_email_not_entered));
            etEmail.requestFocus();
            return;
        }

        if(etDateOfBirth.getText().toString().equals("")) {
            Tools.Toast(this, getString(R.string.toast_date_of_birth_not_entered));
            etDateOfBirth.requestFocus();
            return;
        }

        // Blocks repeat taps while the request runs; the completion runnable re-enables the button
        // whatever the outcome.
        v.setEnabled(false);

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {

                // Each single-choice spinner position indexes its keyValuesResponse list to fetch
                // the option id. Height and weight are parsed back from their displayed text, and
                // body type indices become ids through Tools.SelectedIndicesToIds. Example: height
                // position 85 shows "175" and sends 175.
                response = globalAppClass.api.SetPersonalData(globalAppClass.userResponse.userData.hash, globalAppClass.api_token, selected_gender, etDateOfBirth.getText().toString(), globalAppClass.keyValuesResponse.sexual_orientation.get(spinnerSexualOrientation.getSelectedItemPosition()).option
                        , etNickname.getText().toString(), etEmail.getText().toString(), Integer.parseInt(spinnerHeight.getSelectedItem().toString()),Integer.parseInt(spinnerWeight.getSelectedItem().toString()),
                        Tools.SelectedIndicesToIds(globalAppClass.keyValuesResponse.body_type, spinnerBodyType.getSelectedIndicies()), globalAppClass.keyValuesResponse.hair_color.get(spinnerHairColor.getSelectedItemPosition()).option,globalAppClass.keyValuesResponse.hair_length.get(spinnerHairLength.getSelectedItemPosition()).option,globalAppClass.keyValuesResponse.eye_color.get(spinnerEyeColor.getSelectedItemPosition()).option,
                        globalAppClass.keyValuesResponse.total_appearance.get(spinnerTotalAppearance.getSelectedItemPosition()).option, globalAppClass.keyValuesResponse.relationship_status.get(spinnerStatus.getSelectedItemPosition()).option,globalAppClass.keyValuesResponse.education.get(spinnerEducation.getSelectedItemPosition()).option, globalAppClass.keyValuesResponse.profession.get(spinnerProfession.getSelectedItemPosition()).option, selected_avatar,
                        globalAppClass.keyValuesResponse.ethnicity.get(spinnerEthnicity.getSelectedItemPosition()).option, globalAppClass.keyValuesResponse.smoking.get(spinnerSmoking.getSelectedItemPosition()).option, globalAppClass.keyValuesResponse.exercise.get(spinnerExercise.getSelectedItemPosition()).option, chEmailNotifications.isChecked(), chPushNotifications.isChecked() );


                // The photo is uploaded only after the personal data call. A failed upload sets
                // the error flag on the personal data response, and its own message when the
                // personal data call succeeded, so the screen shows that message and stays.
                // The local photo file is written only after a successful upload.
                if(user_img_changed) {
                    userPhotoUpload = globalAppClass.api.SetUserImage(globalAppClass.userResponse.userData.hash, globalAppClass.api_token, userImg);
                    if (userPhotoUpload.response.error) {
                        if (!response.response.error) response.response.message = userPhotoUpload.response.message;
                        response.response.error = true;
                    } else {
                        Tools.SaveUserPhotoToFile(userImg, ActivityProfileDetails.this);
                    }
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Re-enabled first, so the button is usable again even when an error toast
                // follows.
                v.setEnabled(true);
                if(response.response.error)
                    Tools.ToastError(ActivityProfileDetails.this, response.response.message);
                else {
                    // The server's returned userData replaces the stored copy, so later screens
                    // and a reopened profile see the saved values.
                    globalAppClass.userResponse.userData = response.userData;
                    if(user_img_changed) {
                        if (!userPhotoUpload.response.error) {
                            // The uploaded photo data from the upload response overwrites
                            // user_photo, because the personal data call ran before the upload
                            // finished.
                            globalAppClass.userResponse.userData.user_photo = userPhotoUpload.data;
                        }
                    }

                    // Every branch except 3 starts its target screen and then finishes this one,
                    // so Back from the next screen skips the profile.
                    if (nextStep == 1) // Drinks
                    {
                        startActivity(new Intent(ActivityProfileDetails.this, ActivityDrinks.class));
                        finish();
                    } else if (nextStep == 2) // Fill information
                    {
                        startActivity(new Intent(ActivityProfileDetails.this, ActivityFillInformation.class));
                        finish();
                    } else if (nextStep == 3) // SAVE
                    {
                        finish();
                    } else if (nextStep == 4) // Hobbies and interests
                    {
                        startActivity(new Intent(ActivityProfileDetails.this, ActivityHobbiesAndInterests.class));
                        finish();
                    }
                }

            }
        }, ActivityProfileDetails.this);

    }


    /**
     * Copies the stored userData into every widget. It must run after the adapters are attached,
     * because setSelection indexes into them.
     */
    private void LoadData(){

        int i = 0;

        // Applies the same button styling as SetGenderButtons, keyed on the stored option. A null
        // gender leaves both buttons as the layout defines them.
        if(globalAppClass.userResponse.userData.gender != null){
            if(globalAppClass.userResponse.userData.gender.option == 2) {
                btnFemale.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                btnMale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));

                btnFemale.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                btnMale.setTextColor(ContextCompat.getColor(this, R.color.white));
            } else {
                btnMale.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
                btnFemale.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.button_transparent_white_border));

                btnMale.setTextColor(ContextCompat.getColor(this, R.color.text_black));
                btnFemale.setTextColor(ContextCompat.getColor(this, R.color.white));

            }
        }



        // Checkboxes and email are copied as-is; there is no null handling for email here.
        chPushNotifications.setChecked(globalAppClass.userResponse.userData.accept_marketing_push);
        chEmailNotifications.setChecked(globalAppClass.userResponse.userData.accept_marketing_email);
        etEmail.setText(globalAppClass.userResponse.userData.email);


        // The birthday is shown as stored unless it is null or the literal "false", the same
        // markers the date picker checks.
        if(globalAppClass.userResponse.userData.birthday != null  && !globalAppClass.userResponse.userData.birthday.equals("false"))
        {
            Log.e("DIP", "-----------------______________ "+globalAppClass.userResponse.userData.birthday);
             etDateOfBirth.setText(globalAppClass.userResponse.userData.birthday);
         }

         etNickname.setText(globalAppClass.userResponse.userData.nickname);

        // A height of 0 means unset and keeps position 0. Otherwise the list is scanned for the
        // equal number; for example, 175 selects index 85. A value outside 90–239 matches nothing
        // and keeps the default.
        if(globalAppClass.userResponse.userData.height != 0){
            for (i = 0;i <= heightString.size()-1; i++){
                if(Integer.parseInt(heightString.get(i)) == globalAppClass.userResponse.userData.height)
                    spinnerHeight.setSelection(i);
            }
        }

        // The weight lookup works like the height lookup: 70 selects index 30, since positions
        // start at 40.
        if(globalAppClass.userResponse.userData.weight != 0){
            for (i = 0;i <= weightString.size()-1; i++){
                if(Integer.parseInt(weightString.get(i)) == globalAppClass.userResponse.userData.weight)
                    spinnerWeight.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.gender != null) {
            // Set after the buttons are styled and before onCreate calls LoadAvatarsByGender,
            // which reads it.
            selected_gender = globalAppClass.userResponse.userData.gender.option;
        }

        if(globalAppClass.userResponse.userData.body_type != null) {
            // Stored body type ids are turned into positions in keyValuesResponse.body_type, the
            // same order the spinner items were built in.
            spinnerBodyType.setSelectionArray(Tools.idsToSelectedIndices(globalAppClass.keyValuesResponse.body_type,globalAppClass.userResponse.userData.body_type));
        }

        // Each single-choice field is restored by scanning for the option with the stored id. No
        // match leaves the spinner at position 0, which is then what a save sends back.
        if(globalAppClass.userResponse.userData.hair_color != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.hair_color.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.hair_color.get(i).option == globalAppClass.userResponse.userData.hair_color.option)
                    spinnerHairColor.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.hair_length != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.hair_length.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.hair_length.get(i).option == globalAppClass.userResponse.userData.hair_length.option)
                    spinnerHairLength.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.eye_color != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.eye_color.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.eye_color.get(i).option == globalAppClass.userResponse.userData.eye_color.option)
                    spinnerEyeColor.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.total_appearance != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.total_appearance.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.total_appearance.get(i).option == globalAppClass.userResponse.userData.total_appearance.option)
                    spinnerTotalAppearance.setSelection(i);
            }
        }

        // Sexual orientation is restored the same way; a null stored value keeps the first option,
        // which saving then sends.
        if(globalAppClass.userResponse.userData.sexual_orientation != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.sexual_orientation.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.sexual_orientation.get(i).option == globalAppClass.userResponse.userData.sexual_orientation.option)
                    spinnerSexualOrientation.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.relationship_status != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.relationship_status.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.relationship_status.get(i).option == globalAppClass.userResponse.userData.relationship_status.option)
                    spinnerStatus.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.education != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.education.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.education.get(i).option == globalAppClass.userResponse.userData.education.option)
                    spinnerEducation.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.profession != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.profession.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.profession.get(i).option == globalAppClass.userResponse.userData.profession.option)
                    spinnerProfession.setSelection(i);
            }
        }

        // Ethnicity, smoking and exercise follow the same id-to-position scan as the fields above.
        if(globalAppClass.userResponse.userData.ethnicity != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.ethnicity.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.ethnicity.get(i).option == globalAppClass.userResponse.userData.ethnicity.option)
                    spinnerEthnicity.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.smoking != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.smoking.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.smoking.get(i).option == globalAppClass.userResponse.userData.smoking.option)
                    spinnerSmoking.setSelection(i);
            }
        }

        if(globalAppClass.userResponse.userData.exercise != null) {
            for (i = 0;i <= globalAppClass.keyValuesResponse.exercise.size()-1; i++) {
                if(globalAppClass.keyValuesResponse.exercise.get(i).option == globalAppClass.userResponse.userData.exercise.option)
                    spinnerExercise.setSelection(i);
            }
        }

    }
}
