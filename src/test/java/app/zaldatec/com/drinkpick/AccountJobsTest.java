/*
 * Drives the account screens under Robolectric: each test opens a screen, clicks and types into
 * it, then asserts on the next started activity, on toasts and on the user data held in
 * app.localStorage or read back through app.api. The first group follows each job along its happy
 * path; the second checks validation order, the splash's wait for permissions and its routing, and
 * how screens react to server refusals or to the server being stopped. Most tests begin from a
 * user created by registered() or by the base class's login. The next-screen helpers skip intents
 * that have no component.
 */
package app.zaldatec.com.drinkpick;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.VideoView;

import app.zaldatec.com.drinkpick.api.Classes;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7: start, log in, reset a password, register, choose a plan and a mode. */
public class AccountJobsTest extends AppTestBase {

    private static void click(Activity a, int id) {
        // performClick returns true only when a click listener ran, so a wrong id or an unwired
        // view fails the test here.
        assertTrue(a.findViewById(id).performClick());
    }

    private static void check(Activity a, int id) {
        // Checked after the click, since clicking an already checked box would clear it.
        a.findViewById(id).performClick();
        assertTrue(((CheckBox) a.findViewById(id)).isChecked());
    }

    /** The next screen a started, with no wait; null if none (permission requests are skipped). */
    private static Intent started(Activity a) {
        // Every call consumes entries from the started-activity queue, so a second call only sees
        // starts made after the first.
        Intent i;
        while ((i = shadowOf(a).getNextStartedActivity()) != null && i.getComponent() == null) ;
        return i;
    }

    private String screen(Activity a) {
        // Consumes the next started intent, so two calls in a row check two separate starts, as
        // the chooser test does.
        return next(a).getComponent().getClassName();
    }

    /** Clicks and waits for the toast it brings. */
    private String clickForToast(Activity a, int id) {
        // Reset first so that a toast from an earlier click cannot satisfy the wait.
        ShadowToast.reset();
        click(a, id);
        await(() -> toast() != null);
        return toast();
    }

    private Classes.UserData stored() throws Exception {
        // Parses the JSON the app saved, so assertions check persisted data rather than in-memory
        // objects.
        return new Classes.UserData().ParseJSON(new JSONObject(app.localStorage.getUserData()));
    }

    /** A new account, kept as ActivityRegister2 keeps it. */
    private void registered() {
        // Creates the account through the API and saves the same JSON locally;
        // splashRoutesAStoredUserByLicenceAndMode shows that such a user still has to pick a plan.
        app.userResponse = app.api.CreateUser(2, "Lea", "lea@example.com", "lea12345", 1, "", "", "en", false, false);
        app.localStorage.SaveUserData(app.userResponse.userData.user_json_string);
    }

    // ---- one test a job ----

    @Test
    public void startWithNoStoredUserOpensTheChooser() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The manifest's launcher must be the splash; it opens the chooser because no user is
        // stored yet.
        assertEquals(ActivitySplash.class.getName(), launch.getComponent().getClassName());
        assertEquals(ActivityLoginRegister.class.getName(), screen(open(ActivitySplash.class, launch)));
    }

    @Test
    public void chooserLeadsToLoginAndRegister() {
        Activity chooser = open(ActivityLoginRegister.class);
        // Both buttons are clicked on the same chooser instance; its finishing after the first
        // click does not stop the second listener from running here.
        click(chooser, R.id.btnLogin);
        assertEquals(ActivityLogin.class.getName(), screen(chooser));
        click(chooser, R.id.btnRegister);
        assertEquals(ActivityRegister.class.getName(), screen(chooser));

        Activity login = open(ActivityLogin.class);
        click(login, R.id.layoutButtonEmail);
        assertEquals(ActivityLoginMailPassword.class.getName(), screen(login));
        click(login, R.id.tvForgotPassword);
        assertEquals(ActivityForgotPassword.class.getName(), screen(login));
        click(login, R.id.tvRegister);
        assertEquals(ActivityRegister.class.getName(), screen(login));
    }

    @Test
    public void logInWithEmailAndPasswordOpensTheMap() throws Exception {
        Activity login = open(ActivityLoginMailPassword.class);
        type(login, R.id.etEmail, "marko@example.com");
        type(login, R.id.etPassword, "owner123");
        click(login, R.id.btnLogin);
        assertEquals(ActivityMap.class.getName(), screen(login));
        // The stored hash matching the seeded account shows that login saved the server's user
        // data.
        assertEquals("seedOwnerMarko01", stored().hash);
    }

    @Test
    public void resetPasswordConfirmsAndOpensTheChooser() {
        Activity reset = open(ActivityForgotPassword.class);
        type(reset, R.id.etEmail, "ivan@example.com");
        click(reset, R.id.btnResetPassword);
        assertEquals(ActivityLoginRegister.class.getName(), screen(reset));
        assertEquals(app.getString(R.string.toast_password_reset_ok), toast());
    }

    @Test
    public void registerCreatesTheAccountAndOpensThePlans() throws Exception {
        Activity intro = open(ActivityRegister.class);
        click(intro, R.id.layoutButtonToStep2);
        Activity form = follow(intro);
        click(form, R.id.btnFemale);
        type(form, R.id.etEmail, "lea@example.com");
        type(form, R.id.etNickName, "Lea");
        type(form, R.id.etPassword, "lea12345");
        // Terms and push are checked but marketing e-mail is not; the accept_marketing assertions
        // below rely on this.
        check(form, R.id.chAcceptTerms);
        check(form, R.id.chAcceptPush);
        click(form, R.id.layoutButtonToStep3);
        assertEquals(ActivityRegister3.class.getName(), screen(form));

        // Reads the account back with the typed credentials, proving it exists on the server, then
        // compares it with the local copy.
        Classes.UserData user = app.api.GetUserDataByEmail("lea@example.com", "lea12345", app.api_token).userData;
        assertEquals(user.hash, stored().hash);
        assertEquals("Lea", user.nickname);
        // The female button maps to gender option 2.
        assertEquals(2, user.gender.option);
        assertFalse(user.accept_marketing_email);
        assertTrue(user.accept_marketing_push);
    }

    @Test
    public void basicPlanSetsTheLicenceAndOpensTheModes() {
        registered();
        Activity plans = open(ActivityRegister3.class);
        click(plans, R.id.btnBasic);
        click(plans, R.id.layoutButtonFinish);
        assertEquals(ActivityRegister4.class.getName(), screen(plans));
        // The basic plan is licence option 1 on the server.
        assertEquals(1, app.api.GetUserDataByHash(app.userResponse.userData.hash, app.api_token).userData.licence.option);
    }

    @Test
    public void choosingAModeOpensTheMapAndTheNextStartGoesThere() throws Exception {
        registered();
        // Setting licence 1 directly puts the user where a basic-plan registration would leave
        // them.
        app.api.SetLicenceType(app.userResponse.userData.hash, 1, app.api_token);
        Activity modes = open(ActivityRegister4.class);
        click(modes, R.id.btnPick);
        assertEquals(ActivityMap.class.getName(), screen(modes));
        // The pick mode is app type 2, both in local storage and in the in-memory response.
        assertEquals(2, stored().app_type.option);
        assertEquals(2, app.userResponse.userData.app_type.option);

        // With a licence and a mode stored, a fresh splash goes straight to the map.
        assertEquals(ActivityMap.class.getName(), screen(open(ActivitySplash.class)));
    }

    // ---- rules, branches and error paths ----

    @Test
    public void splashWaitsForThePermissionsThenGoesOn() {
        // Only the camera is denied, so the splash's check fails while the location permissions
        // pass.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        ActivitySplash splash = open(ActivitySplash.class);
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertEquals(Tools.PERMISSIONS.length, asked.requestedPermissions.length);
        // new int[3] is three zeros, which read as PERMISSION_GRANTED, yet the splash does not
        // move on; it goes by the real permission state and asks again.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        advance(500);
        assertNull(started(splash));
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[3]);
        advance(500);
        assertEquals(ActivityLoginRegister.class.getName(), screen(splash));
        // Before moving on, the splash has also loaded key values from the server, including a
        // non-empty licence list.
        assertFalse(app.keyValuesResponse.error);
        assertFalse(app.keyValuesResponse.licence.isEmpty());
    }

    @Test
    public void splashRoutesAStoredUserByLicenceAndMode() {
        registered();
        // No licence routes to plan choice, a licence without a mode to mode choice, and the
        // seeded account logged in below to the map.
        assertEquals(ActivityRegister3.class.getName(), screen(open(ActivitySplash.class)));
        app.api.SetLicenceType(app.userResponse.userData.hash, 1, app.api_token);
        assertEquals(ActivityRegister4.class.getName(), screen(open(ActivitySplash.class)));
        login("ana@example.com", "card1234");
        assertEquals(ActivityMap.class.getName(), screen(open(ActivitySplash.class)));
    }

    @Test
    public void splashForgetsAnUnknownUserButKeepsItWhenTheServerIsDown() throws Exception {
        registered();
        // Deleting the account on the server makes the stored user unknown; the splash then clears
        // local storage and opens the chooser.
        app.api.DeleteAccount(app.userResponse.userData.hash, app.api_token);
        assertEquals(ActivityLoginRegister.class.getName(), screen(open(ActivitySplash.class)));
        assertNull(app.localStorage.getUserData());

        login("marko@example.com", "owner123");
        server.stop();
        // With the server stopped, the splash shows the communication error, starts nothing, stays
        // open and keeps the stored user.
        ActivitySplash splash = open(ActivitySplash.class);
        await(() -> toast() != null);
        assertEquals(app.getString(R.string.toast_server_communication_error), toast());
        assertNull(started(splash));
        assertFalse(splash.isFinishing());
        assertEquals("seedOwnerMarko01", stored().hash);
    }

    @Test
    public void loginRejectsBadInputAndShowsTheServersMessage() {
        Activity login = open(ActivityLoginMailPassword.class);
        // Inputs are fixed one at a time, so each toast shows the next rule: the e-mail check,
        // then a password under the minimum length, then a wrong password whose message comes from
        // the server unchanged.
        type(login, R.id.etEmail, "m@x");
        type(login, R.id.etPassword, "owner123");
        assertEquals(app.getString(R.string.toast_email_not_entered), clickForToast(login, R.id.btnLogin));
        type(login, R.id.etEmail, "marko@example.com");
        type(login, R.id.etPassword, "owner");
        assertEquals(app.getString(R.string.toast_password_under_min_chars), clickForToast(login, R.id.btnLogin));
        type(login, R.id.etPassword, "owner124");
        assertEquals("Wrong e-mail or password", clickForToast(login, R.id.btnLogin));
        // After a refusal the button is enabled again and nothing has been stored or started.
        assertTrue(login.findViewById(R.id.btnLogin).isEnabled());
        assertNull(started(login));
        assertNull(app.localStorage.getUserData());
    }

    @Test
    public void resetRejectsABadEmailAndReportsAnUnknownOne() {
        Activity reset = open(ActivityForgotPassword.class);
        type(reset, R.id.etEmail, "ivan@example");
        assertEquals(app.getString(R.string.toast_email_not_entered), clickForToast(reset, R.id.btnResetPassword));
        type(reset, R.id.etEmail, "nobody@example.com");
        // An unknown address gets the app's generic server-error toast, not the server's own text.
        assertEquals(app.getString(R.string.toast_server_returned_error), clickForToast(reset, R.id.btnResetPassword));
        assertNull(started(reset));
    }

    @Test
    public void registerIntroPlaysTheVideoUntilItEnds() {
        Activity intro = open(ActivityRegister.class);
        click(intro, R.id.tvPlayVideo);
        Intent video = next(intro);
        assertEquals(ActivityVideoPlayer.class.getName(), video.getComponent().getClassName());
        assertFalse(intro.isFinishing());
        Activity player = open(ActivityVideoPlayer.class, video);
        VideoView view = player.findViewById(R.id.videoView);
        // The URI ends with the raw resource id, so the player is loading the bundled video.
        assertTrue(shadowOf(view).getVideoURIString().endsWith("/" + R.raw.smile));
        // Calling the completion listener directly acts as the end of playback; the player then
        // finishes.
        shadowOf(view).getOnCompletionListener().onCompletion(null);
        assertTrue(player.isFinishing());
    }

    @Test
    public void registerValidatesInOrderAndRejectsATakenEmail() {
        // Each fix reveals the next rule in order: gender, e-mail, nickname (two letters fail,
        // three pass), password (five characters fail, six pass), terms, and last the server's
        // check for an address already in use.
        Activity form = open(ActivityRegister2.class);
        assertEquals(app.getString(R.string.toast_gender_not_selected), clickForToast(form, R.id.layoutButtonToStep3));
        click(form, R.id.btnMale);
        type(form, R.id.etEmail, "a@b.c");
        assertEquals(app.getString(R.string.toast_email_not_entered), clickForToast(form, R.id.layoutButtonToStep3));
        type(form, R.id.etEmail, "ivan@example.com");
        type(form, R.id.etNickName, "Iv");
        assertEquals(app.getString(R.string.toast_nickname_not_entered), clickForToast(form, R.id.layoutButtonToStep3));
        type(form, R.id.etNickName, "Ivo");
        type(form, R.id.etPassword, "12345");
        assertEquals(app.getString(R.string.toast_password_under_min_chars), clickForToast(form, R.id.layoutButtonToStep3));
        type(form, R.id.etPassword, "123456");
        assertEquals(app.getString(R.string.toast_please_accept_terms_and_conditions), clickForToast(form, R.id.layoutButtonToStep3));
        check(form, R.id.chAcceptTerms);
        assertEquals("This e-mail is already registered", clickForToast(form, R.id.layoutButtonToStep3));
        // After the server refuses, the button is enabled again and no screen is started.
        assertTrue(form.findViewById(R.id.layoutButtonToStep3).isEnabled());
        assertNull(started(form));
    }

    @Test
    public void planNeedsAChoiceAndPremiumStaysUnpaid() {
        registered();
        ActivityRegister3 plans = open(ActivityRegister3.class);
        // Finishing without a plan only shows a toast.
        assertEquals(app.getString(R.string.toast_plan_not_selected), clickForToast(plans, R.id.layoutButtonFinish));
        assertNull(started(plans));

        click(plans, R.id.btnPremium);
        click(plans, R.id.layoutButtonFinish);
        // Premium opens the card screen for a result, with the register extra set to true.
        ShadowActivity.IntentForResult cards = shadowOf(plans).getNextStartedActivityForResult();
        assertEquals(ActivityCreditCards.class.getName(), cards.intent.getComponent().getClassName());
        assertTrue(cards.intent.getBooleanExtra("register", false));
        Activity cardScreen = open(ActivityCreditCards.class, cards.intent);
        click(cardScreen, R.id.titleBarBack);
        // Leaving the card screen by its back button still reports RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(cardScreen).getResultCode());
        Activity billing = open(ActivityCreditCards.class, cards.intent);
        int[] fields = {R.id.etCardholderName, R.id.etBillingAddress, R.id.etBillingCity, R.id.etPostalCode, R.id.etBillingCountry};
        // Every billing field gets the same text, so billing_address can be compared against it
        // after saving.
        for (int field : fields) type(billing, field, "Lea Horvat");
        click(billing, R.id.btnAddCard);
        // Adding the card completes asynchronously, so the test waits until the screen finishes.
        await(billing::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(billing).getResultCode());
        assertEquals("Lea Horvat", app.userResponse.userData.billing_address);

        shadowOf(plans).receiveResult(cards.intent, Activity.RESULT_OK, null);
        // A RESULT_OK from the card screen opens it again rather than setting a licence, and the
        // server still holds none.
        assertEquals(ActivityCreditCards.class.getName(),
                shadowOf(plans).getNextStartedActivityForResult().intent.getComponent().getClassName());
        assertNull(app.api.GetUserDataByHash(app.userResponse.userData.hash, app.api_token).userData.licence);

        // With a saved card as well, the server answers unpaid and the plan stays basic.
        login("ana@example.com", "card1234");
        ActivityRegister3 again = open(ActivityRegister3.class);
        click(again, R.id.btnPremium);
        assertEquals("The premium plan can't be paid for here", clickForToast(again, R.id.layoutButtonFinish));
        // The plan stays basic, licence option 1, after the server refuses payment.
        assertEquals(1, app.api.GetUserDataByHash(app.userResponse.userData.hash, app.api_token).userData.licence.option);
    }

    @Test
    public void drinkModeAndTheServersRefusalsOnPlanAndMode() throws Exception {
        registered();
        app.api.SetLicenceType(app.userResponse.userData.hash, 1, app.api_token);
        Activity modes = open(ActivityRegister4.class);
        click(modes, R.id.btnDrink);
        assertEquals(ActivityMap.class.getName(), screen(modes));
        // The drink mode is app type 1, both locally and on the server.
        assertEquals(1, stored().app_type.option);
        assertEquals(1, app.api.GetUserDataByHash(app.userResponse.userData.hash, app.api_token).userData.app_type.option);

        // Once the account is deleted, both the plan and mode screens show the server's own text,
        // start nothing and leave their buttons enabled.
        app.api.DeleteAccount(app.userResponse.userData.hash, app.api_token);
        Activity plans = open(ActivityRegister3.class);
        click(plans, R.id.btnBasic);
        assertEquals("Unknown user", clickForToast(plans, R.id.layoutButtonFinish));
        assertNull(started(plans));
        modes = open(ActivityRegister4.class);
        assertEquals("Unknown user", clickForToast(modes, R.id.btnPick));
        assertTrue(modes.findViewById(R.id.btnPick).isEnabled());
        assertNull(started(modes));
    }
}
