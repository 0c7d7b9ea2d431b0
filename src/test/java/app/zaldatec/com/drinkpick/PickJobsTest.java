/*
 * Drives the pick flow end to end under Robolectric: Ivan's app runs real screens while Ana and
 * Marko act only through direct API calls against the same test server. Screens are started
 * through controllers kept in a list so that @After can tear them down. Several screens poll from
 * background threads that sleep between polls, so waits go through poll, which interrupts those
 * sleeps to make each poll run at once. The tests walk the request states on both sides: request,
 * decline, accept, selfie exchange, timeout, the active pick menu entry and the pick history.
 */
package app.zaldatec.com.drinkpick;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ImageView;

import app.zaldatec.com.drinkpick.api.Classes;


import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Issue 12: pick requests, selfie exchange, active pick and pick history; the other user plays through API calls. */
public class PickJobsTest extends AppTestBase {
    /**
     * Seeded user hashes on the test server; requests and responses made through the API name
     * users by these.
     */
    static final String IVAN = "seedIvan00000003", ANA = "seedCardAna00002", MARKO = "seedOwnerMarko01";
    /**
     * Every controller that start creates, in order, so closeScreens can end each one after the
     * test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * MediaPlayer shadows caught by the create listener that map installs, so a test can check
     * which sound resource was played.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    /** Ivan logged in, with the codebook the splash loads. */
    private void ivan() {
        login("ivan@example.com", "ivan1234");
        // Loads the codebook into the app as the splash would; the dialog test that skips this
        // relies on the codebook being absent.
        app.keyValuesResponse = app.api.GetKeyValues(app);
    }

    /** Ends the screens' polling threads, so none of them polls the next test's server. */
    @After
    public void closeScreens() {
        for (ActivityController<?> c : opened) {
            // The selfie screen's timer thread checks this flag, so it is set before teardown
            // rather than left to the lifecycle alone.
            if (c.get() instanceof ActivitySelfie) ((ActivitySelfie) c.get()).killTimer = true;
            // A test may already have destroyed a controller (receiverSelfieLeftByBackStopsPolling
            // does), and a second destroy can throw; that is ignored so the other screens still
            // close.
            try { c.pause().stop().destroy(); } catch (RuntimeException ignored) { }
        }
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs create, start and resume, so the screen is live and its polling threads are
        // running when this returns.
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        opened.add(c);
        return c.get();
    }

    private <T extends Activity> T go(Activity from, Class<T> screen) {
        // Takes the next intent the screen started, checks that it names the expected class, then
        // builds that class from the same intent so its extras reach the new screen.
        Intent i = next(from);
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return start(screen, i);
    }

    /** Cuts the sleep of screen's polling threads short, so a 1-3 s poll runs now. */
    private void kick(Class<?> screen) {
        // Walks every live thread's stack. Only threads in a timed wait whose top frame is a sleep
        // method are candidates.
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            StackTraceElement[] s = t.getValue();
            if (t.getKey().getState() != Thread.State.TIMED_WAITING || s.length == 0 || !s[0].getMethodName().startsWith("sleep")) continue;
            // A prefix match on the class name also catches inner and anonymous classes such as
            // Screen$1, where polling loops usually live. Interrupting ends the sleep early.
            for (StackTraceElement e : s) if (e.getClassName().startsWith(screen.getName())) { t.getKey().interrupt(); break; }
        }
    }

    private void poll(Class<?> screen, BooleanSupplier done) {
        // A one-element array because the lambda cannot change a local int.
        int[] n = {0};
        // Kicks on the first check and then on every twentieth (counts 0, 20, 40 ...), so sleeping
        // pollers are woken regularly without being interrupted on every check.
        await(() -> { if (n[0]++ % 20 == 0) kick(screen); return done.getAsBoolean(); });
    }

    private static Bitmap photo() {
        // An 80x60 solid blue image, used wherever a request or user needs some photo.
        Bitmap b = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLUE);
        return b;
    }

    private int request(String from, String to) {
        // Only the new request's id is kept; the sender's selfie is always this blue test photo.
        return app.api.CreateRequest(from, to, "", photo()).id;
    }

    private Classes.CreateRequestResponse state(String hash, int id) {
        // Reads the request as the given user sees it; tests check state.option, or
        // response.error_code once the request is over.
        return app.api.GetRequestById(hash, id, "");
    }

    /** The camera writes its picture into the file the screen named, then hands back. */
    private void takeSelfie(ActivitySelfie s) throws Exception {
        // Tapping the selfie image starts the camera for a result; the shadow hands back that
        // intent so the result can be matched to it.
        s.imgSelfie.performClick();
        Intent camera = shadowOf(s).getNextStartedActivityForResult().intent;
        // The photo is written to the path the screen will read, because the result below carries
        // no data and the screen must load the picture from the file.
        try (FileOutputStream out = new FileOutputStream(Tools.getSelfiePhotoFilePath(s))) {
            photo().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /** The map in Pick mode with a GPS fix at Lantern Bar (place 1). */
    private ActivityMap map() {
        // Every media source reports a 200 ms duration with no preparation delay, so sounds can be
        // prepared and started without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(200, 0));
        ShadowMediaPlayer.setCreateListener((p, shadow) -> players.add(shadow));
        ActivityMap map = start(ActivityMap.class, new Intent(app, ActivityMap.class));
        // Place 1's coordinates come from the server, so the simulated fix lands exactly on that
        // place.
        Classes.Place bar = app.api.GetPlaceDetails(1, IVAN, 2, "").place;
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(bar.lat);
        fix.setLongitude(bar.lng);
        // The fix is stamped with the current time so it is not taken as an old reading.
        fix.setTime(System.currentTimeMillis());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        // Returns only once the app's GPS listener holds the fix, so tests that follow can rely on
        // a known location.
        await(() -> app.gpsListener.getLastKnownLocation() != null);
        return map;
    }

    private Dialog incoming(ActivityMap map) {
        // A holder array so the lambda can report the dialog it found.
        Dialog[] d = {null};
        // TempService's polling threads are kicked, since they are the ones that pick up incoming
        // requests.
        poll(TempService.class, () -> {
            for (Dialog x : ShadowDialog.getShownDialogs())
                if (x.isShowing() && x.findViewById(R.id.tvSendSelfie) != null && ((ContextWrapper) x.getContext()).getBaseContext() == map) d[0] = x;
            // Among several matches the last shown dialog wins. The check is on the dialog's base
            // context so that a dialog owned by another activity is not taken.
            return d[0] != null;
        });
        return d[0];
    }

    /** from opened no further screen (a permission request is no screen). */
    private static void openedNoScreen(Activity from) {
        // Drains every started intent; any intent with a component would be a screen, and each
        // must have none.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) assertNull(i.getComponent());
    }

    @Test
    public void sendPickRequest() throws Exception {
        ivan();
        // Ana is checked in at place 1 with a photo, so she appears in Ivan's people list for that
        // place.
        app.api.SetUserInPlace(ANA, 1, "");
        app.api.SetUserImage(ANA, "", photo());
        ((JSONObject) ((Map<?, ?>) field(field(server, "data"), "users")).get(ANA)).remove("gender");
        ActivityPeople people = start(ActivityPeople.class, new Intent(app, ActivityPeople.class).putExtra("menu_entry", true));
        await(() -> people.peopleExpandableAdapter != null);
        // Finds Ana's group index in the list; if she were missing this would run past the end and
        // throw.
        int g = 0;
        while (!people.peopleInPlaceResponse.people.get(g).hash.equals(ANA)) g++;
        // Builds child row 0 of Ana's group directly from the adapter and taps its drink button,
        // which leads to the selfie screen.
        people.peopleExpandableAdapter.getChildView(g, 0, true, null, people.lvPeople).findViewById(R.id.btnDrinkWithMe).performClick();
        ActivitySelfie selfie = go(people, ActivitySelfie.class);

        // Sending before any selfie is taken must only show a toast and stay on the screen.
        selfie.btnSendRequest.performClick();
        assertEquals(app.getString(R.string.toast_no_selfie_taken), toast());
        takeSelfie(selfie);
        selfie.btnSendRequest.performClick();
        ActivityWaitingForAnswer waiting = go(selfie, ActivityWaitingForAnswer.class);
        int id = app.createRequestResponse.id;
        // The request id is read from the app's own createRequestResponse, and the server must
        // already report option 9 for it from Ana's side.
        assertEquals(9, state(ANA, id).state.option);
        await(() -> waiting.tvSeconds.getText().length() > 0);
        // The countdown starts at 60 (the bar's maximum), so a value above 55 shows it was just
        // started and not stale.
        assertTrue(Integer.parseInt(waiting.tvSeconds.getText().toString()) > 55);
        assertEquals(60, waiting.progressBar.getMax());

        // Ana answers with 3; the waiting screen then hides the seconds and shows the
        // waiting-for-response text.
        app.api.SendResponse(ANA, 3, id, "");
        poll(ActivityWaitingForAnswer.class, () -> waiting.findViewById(R.id.tvWaitingForResponse).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, waiting.tvSeconds.getVisibility());

        app.api.SendSelfie(ANA, id, photo(), "");
        ActivityRequestResultYES yes = go(waiting, ActivityRequestResultYES.class);
        // Ana's selfie arriving moves the screen to the yes result, whose text names her.
        assertEquals("Ana accepted your request!", text(yes.getWindow().getDecorView(), R.id.textView12));
        yes.btnSeeMatch.performClick();
        // Seen from the YES screen, Ivan is the sender, so the incoming selfie screen opens with
        // receiver false.
        assertFalse(go(yes, ActivityIncomingSelfie.class).receiver);
    }

    @Test
    public void waitingScreenOnDeclineOrOver() {
        ivan();
        app.createRequestResponse = app.api.CreateRequest(IVAN, ANA, "", photo());
        // No intent extras: the waiting screen works from app.createRequestResponse, which is set
        // just before.
        ActivityWaitingForAnswer waiting = start(ActivityWaitingForAnswer.class, new Intent(app, ActivityWaitingForAnswer.class));
        app.api.SendResponse(ANA, 2, app.createRequestResponse.id, "");
        ActivityRequestResultNO no = go(waiting, ActivityRequestResultNO.class);
        assertEquals("Ana declined your request.", text(no.getWindow().getDecorView(), R.id.textView12));
        // A decline clears the app's current request, so no later screen keeps acting on it.
        assertNull(app.createRequestResponse);

        // A request that is over (806) closes the screen with the declined toast.
        app.createRequestResponse = app.api.CreateRequest(IVAN, ANA, "", photo());
        // Ending the request before the screen opens makes the server answer 806 for it.
        app.api.ExitChat(app.createRequestResponse.id, "");
        ActivityWaitingForAnswer over = start(ActivityWaitingForAnswer.class, new Intent(app, ActivityWaitingForAnswer.class));
        await(over::isFinishing);
        await(() -> app.getString(R.string.toast_receiver_declined_request).equals(toast()));
        // The screen must close without opening any other screen.
        openedNoScreen(over);
    }

    @Test
    public void receivePickRequest() throws Exception {
        ivan();
        app.api.SetUserInPlace(ANA, 1, "");
        // Ana sends the request before the map exists, so it is waiting for TempService's first
        // poll.
        int id = request(ANA, IVAN);
        ActivityMap map = map();
        Dialog dialog = incoming(map);
        assertEquals("Ana wants to have a drink with you!", text(dialog.getWindow().getDecorView(), R.id.tvMessage));
        String tags = text(dialog.getWindow().getDecorView(), R.id.tvTags);
        // The tags line carries Ana's weight and height from her seeded profile; the full text is
        // the failure message.
        assertTrue(tags, tags.contains("#58kg #168cm"));
        assertEquals("Ana sent you a drink request",
                shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0).extras.getString("android.text"));
        // The create listener stored every player, so this finds the one loaded with the plucky
        // sound.
        assertTrue(players.stream().anyMatch(p -> p.getSourceResId() == R.raw.plucky));

        dialog.findViewById(R.id.tvSendSelfie).performClick();
        ActivitySelfie selfie = go(map, ActivitySelfie.class);
        // Accepting closes the dialog and sets the server to option 3, with Ana kept as the user
        // being contacted.
        assertFalse(dialog.isShowing());
        assertEquals(3, state(ANA, id).state.option);
        assertEquals(ANA, app.selected_want_to_contact_user.hash);
        takeSelfie(selfie);
        selfie.btnSendRequest.performClick();
        // The send button is disabled right after the tap, so a second tap cannot send the selfie
        // twice.
        assertFalse(selfie.btnSendRequest.isEnabled());
        ActivityIncomingSelfie mine = go(selfie, ActivityIncomingSelfie.class);
        assertTrue(mine.receiver);
        // Sending the receiver's selfie moves the request to option 4 and stores that selfie on
        // the server.
        assertEquals(4, state(ANA, id).state.option);
        assertNotNull(state(ANA, id).user_receiver_selfie);

        // Ana says No. The closed selfie screen polls no more (its 1 s poll would take the answer first).
        app.api.SendResponse(ANA, 2, id, "");
        // Waiting longer than one 1 s poll period gives any selfie-screen poll still running the
        // chance to act on the answer first; the screen asserted below can only finish with the
        // toast if none did.
        Thread.sleep(1500);
        poll(ActivityIncomingSelfie.class, mine::isFinishing);
        assertEquals(app.getString(R.string.toast_receiver_declined_request), toast());
    }

    @Test
    public void receiverSelfieLeftByBackStopsPolling() {
        ivan();
        int id = request(ANA, IVAN);
        // Ivan accepts as the receiver; the app state the selfie screen reads is then filled by
        // hand, as the incoming dialog would fill it.
        app.api.SendResponse(IVAN, 3, id, "");
        app.incoming_request = state(IVAN, id);
        app.selected_want_to_contact_user = app.incoming_request.user_requester;
        start(ActivitySelfie.class, new Intent(app, ActivitySelfie.class).putExtra("receiver", true)).backButton.performClick();
        // Finishes the lifecycle for the only screen this test opened, since the back tap alone
        // does not destroy it under Robolectric.
        opened.get(0).pause().stop().destroy();
        // Kicking wakes any sleeping poller so it can see the screen has gone and end; the wait
        // ends when noThreadIn finds no thread in ActivitySelfie.
        poll(ActivitySelfie.class, () -> noThreadIn(ActivitySelfie.class));
    }

    @Test
    public void incomingDialogDeclineAndAcceptWhenOver() {
        ivan();
        int first = request(ANA, IVAN);
        ActivityMap map = map();
        Dialog dialog = incoming(map);
        dialog.findViewById(R.id.tvNo).performClick();
        await(() -> !dialog.isShowing());
        // Tapping No in the dialog sets the server to option 2 for the first request.
        assertEquals(2, state(ANA, first).state.option);

        // The sender gives up before the receiver accepts: GetRequestById answers 806.
        int second = request(ANA, IVAN);
        Dialog again = incoming(map);
        // The sender ends the second request while its dialog is still shown, so accepting it must
        // fail.
        app.api.ExitChat(second, "");
        again.findViewById(R.id.tvSendSelfie).performClick();
        await(() -> app.getString(R.string.accepted_request_timeout).equals(toast()));
        assertFalse(again.isShowing());
        // A timed-out accept only shows the toast and closes the dialog, without starting a selfie
        // screen.
        openedNoScreen(map);
    }

    @Test
    public void incomingDialogThatCannotBeBuiltIsNotLeftOpen() {
        // Skips loading the codebook, which the dialog needs to fill its text.
        login("ivan@example.com", "ivan1234"); // the map restored without the splash: no codebook
        request(ANA, IVAN);
        map();
        // A notification shows that TempService has handled the request; only after that is it
        // safe to check that no incoming dialog was left showing.
        poll(TempService.class, () -> !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        for (Dialog x : ShadowDialog.getShownDialogs()) assertFalse(x.isShowing() && x.findViewById(R.id.tvSendSelfie) != null);
    }

    /**
     * Leaves a request where the receiver accepted (3) and sent a selfie, so the sender's side is
     * next to answer.
     */
    private int acceptedPick(String from, String to) {
        int id = request(from, to);
        app.api.SendResponse(to, 3, id, "");
        app.api.SendSelfie(to, id, photo(), "");
        return id;
    }

    @Test
    public void exchangeSelfiesYesFromBothOpensChat() {
        ivan();
        // Ivan is the sender here, so the request lives in app.createRequestResponse, which the
        // incoming selfie screen reads without extras.
        app.createRequestResponse = app.api.CreateRequest(IVAN, ANA, "", photo());
        int id = app.createRequestResponse.id;
        app.api.SendResponse(ANA, 3, id, "");
        app.api.SendSelfie(ANA, id, photo(), "");
        ActivityIncomingSelfie s = start(ActivityIncomingSelfie.class, new Intent(app, ActivityIncomingSelfie.class));
        assertEquals("This is Ana. Do you want to meet?", text(s.getWindow().getDecorView(), R.id.textView11));
        // The selfie is loaded after the screen opens, so the test waits for the drawable.
        await(() -> s.imgSelfie.getDrawable() != null);
        s.btnYes.performClick();
        await(() -> app.getString(R.string.toast_please_wait_for_the_other_side).equals(toast()));
        // After Yes the No button is hidden and the server shows option 5, while the screen waits
        // for Ana.
        assertEquals(View.INVISIBLE, s.btnNo.getVisibility());
        assertEquals(5, state(ANA, id).state.option);
        // Ana also answers 5; the polling screen then opens the chat.
        app.api.SendResponse(ANA, 5, id, "");
        Intent[] chat = {null};
        // Each check takes the next started intent, so the first non-null intent is the chat one
        // and is kept for the asserts.
        poll(ActivityIncomingSelfie.class, () -> (chat[0] = shadowOf(s).getNextStartedActivity()) != null);
        assertEquals(ActivityChat.class.getName(), chat[0].getComponent().getClassName());
        // The chat needs the request id and the other user's hash and nickname.
        assertEquals(id, chat[0].getIntExtra("request_id", 0));
        assertEquals(ANA, chat[0].getStringExtra("hash"));
        assertEquals("Ana", chat[0].getStringExtra("nickname"));
    }

    @Test
    public void selfieNoEndsRequestOnBothSides() {
        ivan();
        // Ivan received the request and sent his selfie; Ana says no.
        int id = acceptedPick(ANA, IVAN);
        app.incoming_request = state(IVAN, id);
        // With receiver true the screen reads app.incoming_request, which is set just before.
        ActivityIncomingSelfie s = start(ActivityIncomingSelfie.class, new Intent(app, ActivityIncomingSelfie.class).putExtra("receiver", true));
        assertEquals("This is Ana. Do you want to meet?", text(s.getWindow().getDecorView(), R.id.textView11));
        await(() -> s.imgSelfie.getDrawable() != null);
        app.api.SendResponse(ANA, 2, id, "");
        poll(ActivityIncomingSelfie.class, s::isFinishing);
        assertEquals(app.getString(R.string.toast_receiver_declined_request), toast());

        // Ivan says no: his screen closes and Ana's app sees the decline.
        int second = acceptedPick(ANA, IVAN);
        app.incoming_request = state(IVAN, second);
        ActivityIncomingSelfie mine = start(ActivityIncomingSelfie.class, new Intent(app, ActivityIncomingSelfie.class).putExtra("receiver", true));
        mine.btnNo.performClick();
        await(mine::isFinishing);
        // Ivan's No also clears the app's current request and sets the server to option 2.
        assertNull(app.createRequestResponse);
        assertEquals(2, state(ANA, second).state.option);
    }

    @Test
    public void waitingRunsOutClosesTheRequest() {
        ivan();
        app.createRequestResponse = app.api.CreateRequest(IVAN, ANA, "", photo());
        ActivityWaitingForAnswer waiting = start(ActivityWaitingForAnswer.class, new Intent(app, ActivityWaitingForAnswer.class));
        // The screen reads the request on its own thread; the countdown is only interrupted once
        // that is done.
        await(() -> waiting.createRequestResponse != null);
        // Each interrupt ends one second of the countdown early.
        await(() -> { waiting.timerThread.interrupt(); return !waiting.timerThread.isAlive(); });
        await(waiting::isFinishing);
        assertEquals("0", waiting.tvSeconds.getText().toString());
        // Running out ends the request on the server, which then answers 806 for it.
        assertEquals(806, state(ANA, app.createRequestResponse.id).response.error_code);
        openedNoScreen(waiting);
    }

    @Test
    public void activePickShowsOneAndOpensItsChat() {
        ivan();
        int id = acceptedPick(IVAN, ANA);
        // Both sides answer 5, which makes this the one active pick.
        app.api.SendResponse(IVAN, 5, id, "");
        app.api.SendResponse(ANA, 5, id, "");
        ActivityMap map = map();
        // Menu entry 8 shows the count of active picks; TempService fills it from its poll.
        poll(TempService.class, () -> "1".equals(map.menuAdapter.getItem(8).notification_text));
        View row = map.menuAdapter.getView(8, null, map.lvMenuItems);
        assertEquals("1", text(row, R.id.sideMenuItemNotification));
        // Clicking the entry opens the chat of the single active pick with its id and Ana's hash.
        map.lvMenuItems.performItemClick(row, 8, 8);
        Intent chat = next(map);
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(id, chat.getIntExtra("request_id", 0));
        assertEquals(ANA, chat.getStringExtra("hash"));
    }

    @Test
    public void allPicksListsIncomingOutgoingAndMissed() throws Exception {
        ivan();
        // Two requests are ended at once: one incoming from Ana and one outgoing to Ana.
        app.api.ExitChat(request(ANA, IVAN), "");
        app.api.ExitChat(request(IVAN, ANA), "");
        // Marko's request is left open but backdated below, so the history lists it as missed.
        int missed = request(MARKO, IVAN);
        Field data = server.getClass().getDeclaredField("data");
        data.setAccessible(true);
        Object pick = ((Map<?, ?>) field(data.get(server), "picks")).get(missed);
        Field time = pick.getClass().getDeclaredField("time");
        time.setAccessible(true);
        // Moves the stored request time 61 000 ms (61 s) back, past the one-minute countdown the
        // waiting screen uses.
        time.setLong(pick, time.getLong(pick) - 61_000);

        ActivityMap map = map();
        // Menu entry 9 opens the pick history.
        map.lvMenuItems.performItemClick(null, 9, 9);
        ActivityAllPicks picks = go(map, ActivityAllPicks.class);
        await(() -> picks.peopleAdapter != null);
        assertEquals(3, picks.peopleAdapter.getGroupCount());
        // Expected order of the three rows: Marko's missed request first, then the outgoing and
        // the incoming one with Ana.
        int[] icons = {R.drawable.missed, R.drawable.outgoing, R.drawable.incoming};
        String[] names = {"Marko", "Ana", "Ana"};
        for (int g = 0; g < 3; g++) {
            View row = picks.peopleAdapter.getGroupView(g, false, null, picks.lvPeople);
            assertEquals(names[g], text(row, R.id.tvNickName));
            assertEquals(icons[g], shadowOf(((ImageView) row.findViewById(R.id.imgDirection)).getDrawable()).getCreatedFromResId());
            // Age is shown in brackets and the date as yyyy-MM-dd HH:mm.
            assertTrue(text(row, R.id.tvAge).matches("\\(\\d+\\)"));
            assertTrue(text(row, R.id.tvDate).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
        }
        View ana = picks.peopleAdapter.getGroupView(1, false, null, picks.lvPeople);
        assertFalse(text(ana, R.id.tvDrinks).isEmpty());
        // The expanded child of Ana's outgoing row carries her tags with weight and height.
        String tags = text(picks.peopleAdapter.getChildView(1, 0, true, null, picks.lvPeople), R.id.peopleDetailsTags);
        assertTrue(tags, tags.contains("#58kg #168cm"));
    }
}
