/*
 * Tests the profile, match-preference, drinks, hobbies, payment, information and account screens
 * against the test server. Each test logs in one seeded user with the codebook loaded, opens a
 * screen directly or through the map's side menu, works the form, saves, then reads the user back
 * from the server and often reopens the screen to check that the saved values come back. The menu
 * is driven by fixed item positions, and confirmation dialogs are answered through their tvYes
 * view. Helpers keep the spinner id lists and work out each choice list's last row from the
 * codebook.
 */
package app.zaldatec.com.drinkpick;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.custom.FlowTextView;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.nex3z.flowlayout.FlowLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class ProfileJobsTest extends AppTestBase {
    /**
     * The single-choice spinners of the profile form; the edit test sets each to its last entry
     * and expects it back on reopening.
     */
    static final int[] SINGLE = {R.id.spinnerHairColor, R.id.spinnerHairLength, R.id.spinnerEyeColor, R.id.spinnerTotalAppearance,
            R.id.spinnerSexualOrientation, R.id.spinnerStatus, R.id.spinnerEducation, R.id.spinnerProfession,
            R.id.spinnerEthnicity, R.id.spinnerSmoking, R.id.spinnerExercise};
    /**
     * The multiple-choice lists on the match-preference screen, each matched to a codebook list in
     * lastRow.
     */
    static final int[] MULTI = {R.id.spinnerBodyType, R.id.spinnerHairColor, R.id.spinnerHairLength, R.id.spinnerEyeColor,
            R.id.spinnerTotalAppearance, R.id.spinnerSexualOrientation, R.id.spinnerStatus, R.id.spinnerEducation,
            R.id.spinnerProfession, R.id.spinnerEthnicity, R.id.spinnerExercise, R.id.spinnerSmoking};

    /** The user as the splash leaves them: codebook loaded, logged in. */
    private Classes.UserData as(String email, String password) {
        // The codebook is loaded before login so screens built afterwards can fill their choice
        // lists.
        app.keyValuesResponse = app.api.GetKeyValues(app);
        return login(email, password);
    }

    private Classes.UserData onServer(Classes.UserData u) {
        // Reads the user back from the server, so asserts see what was saved there and not the
        // app's own copy.
        return app.api.GetUserDataByHash(u.hash, "").userData;
    }

    private void menu(ActivityMap map, int position) {
        // Clicks the side menu row at this position through its shadow; tests rely on fixed
        // positions (5 profile, 6 preferences, 19 logout, and so on).
        shadowOf(map.lvMenuItems).performItemClick(position);
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private void yes() {
        // Answers the latest dialog, the confirmation shown before delete and logout.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
    }

    private int color(int res) {
        return ContextCompat.getColor(app, res);
    }

    /** Opens the multiple choice list, ticks the given rows and confirms. */
    private void pick(MultiselectSpinner s, int... rows) {
        // Each tap on a row toggles it, so rows that were already ticked stay and the rows given
        // are added.
        s.performClick();
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int r : rows) d.getListView().performItemClick(null, r, r);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the tasks posted by the confirm button so the spinner shows its new selection.
        advance(0);
    }

    @Test
    public void editProfileSavesTheFormAndGoesOnToDrinksHobbiesOrBack() throws Exception {
        Classes.UserData ivan = as("ivan@example.com", "ivan1234");
        ActivityMap map = open(ActivityMap.class);
        // Item 5 opens the profile details screen.
        menu(map, 5);
        Activity p = follow(map);
        click(p, R.id.btnFemale);
        type(p, R.id.etNickName, "Ivana Kovač");
        type(p, R.id.etEmail, "ivana@example.com");
        click(p, R.id.etDateOfBirth);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the seeded birth year.
        assertEquals(1990, date.getDatePicker().getYear());
        // Months are zero-based in DatePicker, so month 4 is May and the field reads 09/05/1991.
        date.updateDate(1991, 4, 9);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        advance(0);
        assertEquals("09/05/1991", text(p, R.id.etDateOfBirth));
        ((Spinner) p.findViewById(R.id.spinnerHeight)).setSelection(80);
        ((Spinner) p.findViewById(R.id.spinnerWeight)).setSelection(25);
        // Ticking rows 1 and 4 on top of the current choice saves body type as 1, 2, 4.
        pick(p.findViewById(R.id.spinnerBodyType), 1, 4);
        for (int id : SINGLE) {
            Spinner s = p.findViewById(id);
            s.setSelection(s.getCount() - 1);
        }
        click(p, R.id.chAcceptEmails);
        // The third avatar tile saves as slot 9.
        click(p, R.id.avatar3);
        click(p, R.id.btnSaveAndFinish);
        // Saving finishes the screen once the server accepts.
        await(p::isFinishing);

        Classes.UserData saved = onServer(ivan);
        assertEquals("Ivana Kovač", saved.nickname);
        assertEquals("ivana@example.com", saved.email);
        // Choosing female saves gender option 2; the last education entry saves as option 6.
        assertEquals(2, saved.gender.option);
        assertEquals("09/05/1991", saved.birthday);
        assertEquals(170, saved.height);
        assertEquals(65, saved.weight);
        assertEquals(Arrays.asList(1, 2, 4), saved.body_type);
        assertEquals(6, saved.education.option);
        assertEquals(9, saved.avatar);
        assertTrue(saved.accept_marketing_email);

        Activity again = open(ActivityProfileDetails.class);
        assertEquals("Ivana Kovač", text(again, R.id.etNickName));
        assertEquals("09/05/1991", text(again, R.id.etDateOfBirth));
        assertEquals("170", ((Spinner) again.findViewById(R.id.spinnerHeight)).getSelectedItem());
        assertEquals(Arrays.asList(1, 2, 4), ((MultiselectSpinner) again.findViewById(R.id.spinnerBodyType)).getSelectedIndicies());
        for (int id : SINGLE) {
            Spinner s = again.findViewById(id);
            assertEquals(s.getCount() - 1, s.getSelectedItemPosition());
        }
        // The female button's text is black on reopening, as it is for the chosen gender.
        assertEquals(color(R.color.text_black), ((Button) again.findViewById(R.id.btnFemale)).getCurrentTextColor());
        click(again, R.id.btnFindYourDrinks);
        // The drinks and hobbies buttons each start their screen; a new profile screen is opened
        // for the second, since the first is left on its started intent.
        assertEquals(ActivityDrinks.class.getName(), next(again).getComponent().getClassName());
        Activity third = open(ActivityProfileDetails.class);
        click(third, R.id.btnHobbiesAndInterests);
        assertEquals(ActivityHobbiesAndInterests.class.getName(), next(third).getComponent().getClassName());
    }

    @Test
    public void profileNeedsNicknameEmailAndBirthDate() {
        Classes.UserData marko = as("marko@example.com", "owner123");
        Activity p = open(ActivityProfileDetails.class);
        // Clearing fields shows that save checks nickname, then email, then birth date, with one
        // toast each, and stops at the first empty one.
        type(p, R.id.etNickName, "");
        type(p, R.id.etDateOfBirth, "");
        click(p, R.id.btnSaveAndFinish);
        assertEquals(p.getString(R.string.toast_nickname_not_entered), toast());
        type(p, R.id.etNickName, "Mark");
        type(p, R.id.etEmail, "");
        click(p, R.id.btnSaveAndFinish);
        assertEquals(p.getString(R.string.toast_email_not_entered), toast());
        type(p, R.id.etEmail, "mark@example.com");
        click(p, R.id.btnSaveAndFinish);
        assertEquals(p.getString(R.string.toast_date_of_birth_not_entered), toast());
        assertFalse(p.isFinishing());
        // None of the failed saves reached the server: the nickname is still the seeded one.
        assertEquals("Marko", onServer(marko).nickname);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the photos, so a file that isn't one gives none
    public void takenPhotoIsUploadedAndShownInTheSideMenu() throws Exception {
        Classes.UserData marko = as("marko@example.com", "owner123");
        ActivityProfileDetails p = open(ActivityProfileDetails.class);
        click(p, R.id.imgAddImage);
        Intent camera = shadowOf(p).getNextStartedActivity();
        // The camera gets an output URI from the app's file provider, not a data return.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("app.zaldatec.com.drinkpick.fileProvider", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getAuthority());
        // A 400x300 JPEG is written where the camera would put it before the result comes back.
        try (FileOutputStream out = new FileOutputStream(Tools.getUserPhotoFilePath(p))) {
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(p).receiveResult(camera, Activity.RESULT_OK, null);
        ImageView shown = p.findViewById(R.id.imgAddImage);
        // The shown image is scaled, here from 400 wide down to 100.
        assertEquals(100, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        click(p, R.id.imgAddImage);
        try (FileOutputStream out = new FileOutputStream(Tools.getUserPhotoFilePath(p))) {
            // Text in place of a JPEG; after this second result the save below still uploads the
            // earlier picture.
            out.write("no photo".getBytes());
        }
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK, null);
        click(p, R.id.btnSaveAndFinish);
        await(p::isFinishing);

        Classes.UserData saved = onServer(marko);
        // Having a photo sets avatar to -1, and the photo URL points under the server's
        // Documents/Photo folder.
        assertEquals(-1, saved.avatar);
        assertTrue(saved.user_photo.startsWith(server.url() + "Documents/Photo/"));
        assertEquals(saved.user_photo, app.userResponse.userData.user_photo);
        // With the local copy deleted, the map's side menu has to fetch the photo again before it
        // can show it.
        Tools.DeleteUserPhoto(app);
        ActivityMap map = open(ActivityMap.class);
        ImageView side = map.findViewById(R.id.sideMenuImage);
        // Done when the local file exists again and the side menu image holds a decoded bitmap.
        await(() -> Tools.UserPhotoExists(app) && side.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void switchingGenderSavesTheSameAvatarSlotOfTheOtherSet() {
        Classes.UserData marko = as("marko@example.com", "owner123");
        Activity p = open(ActivityProfileDetails.class);
        click(p, R.id.btnFemale);
        click(p, R.id.btnSaveAndFinish);
        await(p::isFinishing);
        // The seeded male avatar slot maps to 8 in the female set.
        assertEquals(8, onServer(marko).avatar);
    }

    @Test
    public void deletedAccountCanLogInNoMore() {
        as("ivan@example.com", "ivan1234");
        Activity p = open(ActivityProfileDetails.class);
        click(p, R.id.btnDeleteAccount);
        yes();
        // Deleting confirms through the dialog, clears local user data and returns to login.
        assertEquals(ActivityLoginRegister.class.getName(), next(p).getComponent().getClassName());
        assertNull(app.localStorage.getUserData());
        // The deleted account's login now comes back as an error.
        assertTrue(app.api.GetUserDataByEmail("ivan@example.com", "ivan1234", "").response.error);
    }

    @Test
    public void favouriteDrinksAreSavedAndShownAgain() throws Exception {
        Classes.UserData marko = as("marko@example.com", "owner123");
        Activity p = open(ActivityProfileDetails.class);
        click(p, R.id.btnFindYourDrinks);
        Activity d = follow(p);
        // Black and white text on these labels are the two states the drink toggles show.
        assertEquals(color(R.color.text_black), ((TextView) d.findViewById(R.id.textView31)).getCurrentTextColor());
        // Each tap toggles a drink; starting from the seeded choice these three give alcoholic 3,
        // 6 and non-alcoholic 1, 2.
        click(d, R.id.btnTea);
        click(d, R.id.btnBeer);
        click(d, R.id.btnCoctail);
        assertEquals(color(R.color.white), ((TextView) d.findViewById(R.id.textView31)).getCurrentTextColor());
        click(d, R.id.btnSaveDrinks);
        // Saving returns to profile details.
        assertEquals(ActivityProfileDetails.class.getName(), next(d).getComponent().getClassName());
        Classes.UserData saved = onServer(marko);
        assertEquals(Arrays.asList("3", "6"), saved.alcoholic);
        assertEquals(Arrays.asList("1", "2"), saved.non_alcoholic);

        // Reopening shows the saved state on the drink labels.
        Activity again = open(ActivityDrinks.class);
        assertEquals(color(R.color.text_black), ((TextView) again.findViewById(R.id.textView15)).getCurrentTextColor());
        assertEquals(color(R.color.text_black), ((TextView) again.findViewById(R.id.textView43)).getCurrentTextColor());
        assertEquals(color(R.color.white), ((TextView) again.findViewById(R.id.textView31)).getCurrentTextColor());
    }

    @Test
    public void drinksNeedOneAlcoholicAndOneNonAlcoholicFirst() {
        Classes.UserData marko = as("marko@example.com", "owner123");
        Activity d = open(ActivityDrinks.class);
        // Toggling beer and wine leaves no alcoholic drink and coffee leaves no non-alcoholic one,
        // as the two toasts below show.
        click(d, R.id.btnBeer);
        click(d, R.id.btnWine);
        click(d, R.id.btnCoffee);
        click(d, R.id.btnSaveDrinks);
        assertEquals(d.getString(R.string.toast_select_atleast_one_alcoholic), toast());
        // Wine back on fixes the alcoholic check; the non-alcoholic check then fails.
        click(d, R.id.btnWine);
        click(d, R.id.btnSaveDrinks);
        assertEquals(d.getString(R.string.toast_select_atleast_one_nonalcoholic), toast());
        assertNull(shadowOf(d).getNextStartedActivity());
        // No screen was started and the server still holds the seeded alcoholic list 1, 3.
        assertEquals(Arrays.asList("1", "3"), onServer(marko).alcoholic);
    }

    @Test
    public void hobbiesComeFromTheCodebookFoldAndAreSaved() throws Exception {
        Classes.UserData marko = as("marko@example.com", "owner123");
        Activity p = open(ActivityProfileDetails.class);
        click(p, R.id.btnHobbiesAndInterests);
        Activity h = follow(p);
        int[] flows = {R.id.flowMusic, R.id.flowFashion, R.id.flowFood, R.id.flowArt, R.id.flowSports, R.id.flowMovies};
        int[] arrows = {R.id.flowMusicArrow, R.id.flowFashionArrow, R.id.flowFoodArrow, R.id.flowArtArrow, R.id.flowSportsArrow, R.id.flowMoviesArrow};
        List<?>[] lists = {app.keyValuesResponse.music, app.keyValuesResponse.fashion, app.keyValuesResponse.food,
                app.keyValuesResponse.art, app.keyValuesResponse.sport, app.keyValuesResponse.movies};
        // Each section has one child per codebook entry, starts hidden, and its arrow shows it.
        for (int i = 0; i < 6; i++) {
            FlowLayout flow = h.findViewById(flows[i]);
            assertEquals(lists[i].size(), flow.getChildCount());
            assertEquals(View.GONE, flow.getVisibility());
            click(h, arrows[i]);
            assertEquals(View.VISIBLE, flow.getVisibility());
        }
        // A second arrow tap hides the section again.
        click(h, R.id.flowMusicArrow);
        assertEquals(View.GONE, h.findViewById(R.id.flowMusic).getVisibility());
        FlowLayout music = h.findViewById(R.id.flowMusic);
        FlowTextView rock = (FlowTextView) music.getChildAt(1), folk = (FlowTextView) music.getChildAt(5);
        // Child 1 starts ticked from the seed; tapping it unticks it and tapping child 5 ticks it,
        // saving music as 4, 6.
        assertTrue(rock.checked);
        rock.performClick();
        folk.performClick();
        assertTrue(folk.checked);
        click(h, R.id.btnSaveAndFinish);
        assertEquals(ActivityProfileDetails.class.getName(), next(h).getComponent().getClassName());
        assertEquals(Arrays.asList("4", "6"), onServer(marko).music);

        FlowLayout again = open(ActivityHobbiesAndInterests.class).findViewById(R.id.flowMusic);
        assertTrue(((FlowTextView) again.getChildAt(5)).checked);
        assertFalse(((FlowTextView) again.getChildAt(1)).checked);
    }

    @Test
    public void matchPreferencesAreSavedAndShownExactly() throws Exception {
        Classes.UserData ana = as("ana@example.com", "card1234");
        ActivityMap map = open(ActivityMap.class);
        // Item 6 opens the match-preference screen.
        menu(map, 6);
        Activity f = follow(map);
        click(f, R.id.btnFemale);
        int[] ranges = {R.id.spinnerAgeFrom, R.id.spinnerAgeTo, R.id.spinnerHeightFrom, R.id.spinnerHeightTo, R.id.spinnerWeightFrom, R.id.spinnerWeightTo};
        // List positions for age, height and weight ranges; they save as ages 30 to 45, height
        // from 160 and weight up to 80.
        int[] positions = {12, 27, 70, 100, 10, 40};
        for (int i = 0; i < 6; i++) ((Spinner) f.findViewById(ranges[i])).setSelection(positions[i]);
        for (int id : MULTI) {
            MultiselectSpinner s = f.findViewById(id);
            // Ticks row 1 and the list's last row in every multiple-choice list; with education
            // and eye color this saves 1 and 6.
            pick(s, 1, lastRow(s));
        }
        click(f, R.id.btnSaveAndFinish);
        await(f::isFinishing);

        Classes.UserData saved = onServer(ana);
        assertEquals(2, saved.l_gender.option);
        assertEquals(30, saved.l_age_from);
        assertEquals(45, saved.l_age_to);
        assertEquals(160, saved.l_height_from);
        assertEquals(80, saved.l_weight_to);
        assertEquals(Arrays.asList(1, 6), saved.l_education);
        assertEquals(Arrays.asList(1, 6), saved.l_eye_color);

        Activity again = open(ActivityFillInformation.class);
        // Reopening must restore every range position exactly.
        for (int i = 0; i < 6; i++) assertEquals(positions[i], ((Spinner) again.findViewById(ranges[i])).getSelectedItemPosition());
        for (int id : MULTI) {
            MultiselectSpinner s = again.findViewById(id);
            // The spinner's resource name is the failure message, so a mismatch names the list.
            assertEquals(again.getResources().getResourceEntryName(id), Arrays.asList(1, lastRow(s)), s.getSelectedIndicies());
        }
        assertEquals(color(R.color.text_black), ((Button) again.findViewById(R.id.btnFemale)).getCurrentTextColor());
    }

    /** The last row of a multiple choice list, counted from the codebook behind it. */
    private int lastRow(MultiselectSpinner s) {
        Classes.KeyValuesResponse kv = app.keyValuesResponse;
        int id = s.getId();
        // Maps each multiple-choice spinner to its codebook list; any id not named falls through
        // to smoking.
        List<?> l = id == R.id.spinnerBodyType ? kv.body_type : id == R.id.spinnerHairColor ? kv.hair_color
                : id == R.id.spinnerHairLength ? kv.hair_length : id == R.id.spinnerEyeColor ? kv.eye_color
                : id == R.id.spinnerTotalAppearance ? kv.total_appearance : id == R.id.spinnerSexualOrientation ? kv.sexual_orientation
                : id == R.id.spinnerStatus ? kv.relationship_status : id == R.id.spinnerEducation ? kv.education
                : id == R.id.spinnerProfession ? kv.profession : id == R.id.spinnerEthnicity ? kv.ethnicity
                : id == R.id.spinnerExercise ? kv.exercise : kv.smoking;
        // An empty codebook list would give -1 here.
        return l.size() - 1;
    }

    @Test
    public void billingFieldsAreRequiredThenSaved() throws Exception {
        Classes.UserData ivan = as("ivan@example.com", "ivan1234");
        ActivityMap map = open(ActivityMap.class);
        // This side menu entry opens the billing screen with the card details form shown.
        click(map, R.id.sideMenuChangeUpdateMethod);
        Activity c = follow(map);
        assertEquals(View.VISIBLE, c.findViewById(R.id.layoutCardDetails).getVisibility());
        int[] fields = {R.id.etCardholderName, R.id.etBillingAddress, R.id.etBillingCity, R.id.etPostalCode, R.id.etBillingCountry};
        int[] toasts = {R.string.card_cardholder_not_entered, R.string.card_billingAddress_not_entered, R.string.card_billingCity_not_entered,
                R.string.card_postalCode_not_entered, R.string.card_billingCounty_not_entered};
        String[] values = {"Ivan Kovac", "Vlaska 7", "Zagreb", "10000", "Croatia"};
        // Each save attempt names the first empty field by toast; filling that field moves the
        // check on to the next, in the order of the arrays.
        for (int i = 0; i < 5; i++) {
            click(c, R.id.btnAddCard);
            assertEquals(c.getString(toasts[i]), toast());
            type(c, fields[i], values[i]);
        }
        click(c, R.id.btnAddCard);
        // A full form is saved and the card details form is hidden.
        await(() -> c.findViewById(R.id.layoutCardDetails).getVisibility() == View.GONE);
        // The app's in-memory user and the server both hold the billing values.
        assertEquals("Vlaska 7", app.userResponse.userData.billing_address);
        Classes.UserData saved = onServer(ivan);
        assertEquals("Vlaska 7", saved.billing_address);
        assertEquals("Ivan Kovac", saved.billing_name);
        assertEquals("10000", saved.billing_postalcode);
        assertEquals("Croatia", saved.billing_country);
    }

    @Test
    public void savedCardIsListedAndRemovedAfterConfirming() {
        Classes.UserData ana = as("ana@example.com", "card1234");
        Activity c = open(ActivityCreditCards.class);
        ListView cards = c.findViewById(R.id.lvCards);
        assertEquals(View.VISIBLE, cards.getVisibility());
        // Builds row 0 from the adapter; Ana's seeded card shows its brand and a masked number.
        View row = cards.getAdapter().getView(0, null, cards);
        assertEquals("Visa", ((TextView) row.findViewById(R.id.tvCardHolder)).getText().toString());
        assertEquals("**** **** **** **** 1111", ((TextView) row.findViewById(R.id.tvCardNumber)).getText().toString());
        row.findViewById(R.id.imgCardRemove).performClick();
        yes();
        // Removing takes effect only after the dialog is confirmed; then the list and the server
        // are empty.
        await(() -> cards.getAdapter().getCount() == 0);
        assertTrue(onServer(ana).cards.isEmpty());
    }

    @Test
    public void informationPagesShowTheServersPage() throws Exception {
        as("marko@example.com", "owner123");
        ActivityMap map = open(ActivityMap.class);
        // Menu positions for About us, FAQ, Privacy policy and Terms of use; position 15 is
        // support, tested below.
        int[] items = {13, 14, 16, 17};
        String[] titles = {"About us", "FAQ", "Privacy policy", "Terms of use"};
        String[] words = {"DrinkPick", "check in", "We keep your profile", "Be kind"};
        for (int i = 0; i < 4; i++) {
            menu(map, items[i]);
            Activity page = follow(map);
            TextView title = page.findViewById(R.id.titleBarTitle);
            String expected = titles[i];
            // The title is set once the page arrives, so it is waited for; the web view must then
            // hold the server's page text.
            await(() -> expected.equals(title.getText().toString()));
            assertTrue(shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data.contains(words[i]));
        }
    }

    @Test
    public void supportOpensTheBrowserAndTheVideoPlaysThenCloses() throws Exception {
        as("marko@example.com", "owner123");
        ActivityMap map = open(ActivityMap.class);
        // Support opens the support URL in the browser with a view intent, not an app screen.
        menu(map, 15);
        Intent browser = shadowOf(map).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(map.getString(R.string.dip_support_url), browser.getDataString());
        menu(map, 18);
        Activity player = follow(map);
        VideoView video = player.findViewById(R.id.videoView);
        // Item 18 plays the bundled smile video, already started; finishing it closes the screen.
        assertEquals("android.resource://" + app.getPackageName() + "/" + R.raw.smile, shadowOf(video).getVideoURIString());
        assertEquals(org.robolectric.shadows.ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void changingTheModeIsStoredRelabelsTheMenuAndReloadsPlaces() throws Exception {
        Classes.UserData marko = as("marko@example.com", "owner123");
        ActivityMap map = open(ActivityMap.class);
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mainMap)).getMapAsync(m -> gm[0] = m);
        await(() -> gm[0] != null);
        // Moves the camera over the seeded area so places load as markers.
        gm[0].animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.8131, 15.9775), 15));
        await(() -> !gm[0].getMarkers().isEmpty());
        // A marker from the first load, used below to show that the places were loaded again.
        Marker before = gm[0].getMarkers().get(0);
        assertEquals(map.getString(R.string.menu_drinking_buddies), map.menuAdapter.getItem(2).text);

        menu(map, 7);
        android.app.Dialog mode = ShadowDialog.getLatestDialog();
        // In the mode dialog tvPick chooses Pick and tvApply saves it.
        mode.findViewById(R.id.tvPick).performClick();
        mode.findViewById(R.id.tvApply).performClick();
        // The mode is stored on the server, in local storage and in memory, all as 2, and menu
        // item 2 is relabelled.
        await(() -> onServer(marko).app_type.option == 2);
        await(() -> map.getString(R.string.menu_people).equals(map.menuAdapter.getItem(2).text));
        assertEquals(2, new Classes.UserData().ParseJSON(new JSONObject(app.localStorage.getUserData())).app_type.option);
        assertEquals(2, app.userResponse.userData.app_type.option);
        // New markers replace the old set, so the earlier marker object is no longer among them.
        await(() -> !gm[0].getMarkers().isEmpty() && !gm[0].getMarkers().contains(before));
    }

    @Test
    public void logoutLeavesThePlaceForgetsTheUserAndNextStartShowsTheChooser() {
        Classes.UserData ivan = as("ivan@example.com", "ivan1234");
        ActivityMap map = open(ActivityMap.class);
        // Item 19 logs out after the confirmation.
        menu(map, 19);
        yes();
        assertEquals(ActivityLoginRegister.class.getName(), next(map).getComponent().getClassName());
        // Logout checks the user out of the place and clears local data and the in-memory user.
        assertNull(onServer(ivan).current_place);
        assertNull(app.localStorage.getUserData());
        assertNull(app.userResponse);
        // A fresh splash then goes straight to login because no user is stored.
        assertEquals(ActivityLoginRegister.class.getName(), next(open(ActivitySplash.class)).getComponent().getClassName());
    }

    @Test
    public void logoutWorksAgainWhenNotAtAPlace() {
        as("ivan@example.com", "ivan1234");
        // The second round logs out a user who is no longer at a place, since the first logout
        // left it.
        for (int round = 0; round < 2; round++) {
            login("ivan@example.com", "ivan1234");
            ActivityMap map = open(ActivityMap.class);
            menu(map, 19);
            yes();
            assertEquals(ActivityLoginRegister.class.getName(), next(map).getComponent().getClassName());
            assertNull(app.localStorage.getUserData());
        }
    }
}
