/*
 * Robolectric tests that drive the app's buddy, chat, people-at-place and push screens against the
 * stub server that AppTestBase starts for each test. A test logs in as one seeded user with `as`
 * and plays the other side through `other()`, a second API object that makes the same server calls
 * as another user's app. Screens opened with `start` are recorded so `closeScreens` can tear them
 * down. The main looper is then driven with `await`, `advance` and `next` until lists, toasts or
 * started intents appear. Server state is finally checked from the other side through `other()`.
 */
package app.zaldatec.com.drinkpick;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.api.API;
import app.zaldatec.com.drinkpick.api.ChatDBHandler;
import app.zaldatec.com.drinkpick.api.Classes;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class BuddyJobsTest extends AppTestBase {
    static final String MARKO = "seedOwnerMarko01", ANA = "seedCardAna00002", IVAN = "seedIvan00000003";
    /**
     * Controllers of screens opened through start, startNext or added by hand; screens opened with
     * AppTestBase's open or follow are not in it and are not closed here.
     */
    final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeScreens() {
        // Each controller goes through pause, stop and destroy in the order the screens were
        // started.
        for (ActivityController<?> c : started) c.pause().stop().destroy();
    }

    /** The app of another user: the calls that user's screens would make. */
    private API other() { return new API(app); }

    /**
     * Logs in through the server, grants the notification permission, then loads the key values
     * with the logged-in app, as the screens under test read them from app.keyValuesResponse.
     */
    private void as(String email, String password) {
        login(email, password);
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        app.keyValuesResponse = app.api.GetKeyValues(app);
    }

    /**
     * Same as AppTestBase.open, but keeps the controller so closeScreens can end the screen after
     * the test.
     */
    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(screen, intent).setup();
        started.add(c);
        return c.get();
    }

    /**
     * Same as AppTestBase.follow: waits for the next started intent, resolves its component class
     * and opens it through start.
     */
    private Activity startNext(Activity from) throws Exception {
        Intent intent = next(from);
        return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
    }

    /** Waits for the list's adapter, then returns group g's row (child false) or details (child true). */
    private View row(ExpandableListView lv, int g, boolean child) {
        // Waits until the adapter exists and has more than g groups; for example row(lv, 1, true)
        // blocks until two groups are loaded, then builds group 1's details.
        await(() -> lv.getExpandableListAdapter() != null && lv.getExpandableListAdapter().getGroupCount() > g);
        ExpandableListAdapter a = lv.getExpandableListAdapter();
        // The view is built fresh with no convertView, so it reflects the adapter's data at the
        // moment of the call; child 0 is the details panel of the group.
        return child ? a.getChildView(g, 0, true, null, lv) : a.getGroupView(g, false, null, lv);
    }

    /**
     * Does not wait: a list whose adapter is not set yet counts as 0 groups.
     */
    private int groups(Activity screen, int listId) {
        ExpandableListAdapter a = ((ExpandableListView) screen.findViewById(listId)).getExpandableListAdapter();
        return a == null ? 0 : a.getGroupCount();
    }

    private List<String> nicks(Classes.GetDrinkingBuddies list) {
        List<String> n = new ArrayList<>();
        for (Classes.UserData u : list.users) n.add(u.nickname);
        return n;
    }

    /**
     * from sends the request and to accepts it by taking index 0 of to's received pending
     * requests, so the pair is only correct when that request is the only pending one for to.
     */
    private void buddies(String from, String to) {
        other().SendDrinkingBuddyRequest(from, to, "");
        other().SendDrinkingBuddyResponse(to, "true", other().GetReceivedPendingRequests(to, "").users.get(0).request_id, "");
    }

    private void click(Activity screen, int id) { screen.findViewById(id).performClick(); }

    // Job 1: side menu item 2 in Drink mode opens the buddies screen, whose three tabs load their lists.
    @Test
    public void drinkModeMenuOpensBuddiesWithItsThreeTabs() throws Exception {
        // Ivan's request to Marko stays incoming and Marko's request to Ana stays sent; neither is
        // accepted, so the buddies tab must stay empty.
        as("marko@example.com", "owner123");
        other().SendDrinkingBuddyRequest(IVAN, MARKO, "");
        other().SendDrinkingBuddyRequest(MARKO, ANA, "");
        ActivityMap map = start(ActivityMap.class, new Intent(app, ActivityMap.class));
        // Clicks menu position 2 (id 2), which in Drink mode opens the buddies screen.
        map.lvMenuItems.performItemClick(null, 2, 2);
        Activity b = startNext(map);
        assertTrue(b instanceof ActivityDrinkingBuddies);
        ExpandableListView lv = b.findViewById(R.id.lvPeople);
        // Waits until the first tab's list is set and its loading dialog has closed, so the
        // empty-list check below does not run before the load.
        await(() -> lv.getExpandableListAdapter() != null && !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, groups(b, R.id.lvPeople));
        click(b, R.id.btnSentRequests);
        assertEquals("Ana", text(row(lv, 0, false), R.id.tvNickName));
        // The title bar takes the selected tab's button text.
        assertEquals(((TextView) b.findViewById(R.id.btnSentRequests)).getText(), ((TextView) b.findViewById(R.id.titleBarTitle)).getText());
        click(b, R.id.btnIncomingRequests);
        // The details child is built first so the accept button's visibility can be checked on the
        // incoming tab.
        View ivan = row(lv, 0, true);
        assertEquals("Ivan", text(row(lv, 0, false), R.id.tvNickName));
        assertEquals(View.VISIBLE, ivan.findViewById(R.id.btnAccept).getVisibility());
    }

    // Job 2: accept and deny in the incoming tab; the accepted user is a buddy on both sides.
    @Test
    public void acceptAndDenyIncomingRequests() {
        as("marko@example.com", "owner123");
        other().SendDrinkingBuddyRequest(IVAN, MARKO, "");
        other().SendDrinkingBuddyRequest(ANA, MARKO, "");
        // buddy_view 3 opens the buddies screen directly on the incoming requests tab, the same
        // extra the buddy push later puts in its intent.
        Activity b = start(ActivityDrinkingBuddies.class, new Intent(app, ActivityDrinkingBuddies.class).putExtra("buddy_view", 3));
        ExpandableListView lv = b.findViewById(R.id.lvPeople);
        // Ivan's request was sent first, so Ana is group 1 and Ivan group 0.
        assertEquals("Ana", text(row(lv, 1, false), R.id.tvNickName));
        // Denying Ana at index 1 first leaves Ivan at index 0 for the accept that follows.
        row(lv, 1, true).findViewById(R.id.btnDeny).performClick();
        await(() -> b.getString(R.string.toast_drink_buddy_response_denied).equals(toast()));
        row(lv, 0, true).findViewById(R.id.btnAccept).performClick();
        await(() -> b.getString(R.string.toast_drink_buddy_response_accepted).equals(toast()));
        assertEquals("Ivan", text(row(lv, 0, false), R.id.tvNickName));
        // After accepting, the screen shows the buddies tab, which now holds Ivan alone; the title
        // check below confirms the tab switch.
        await(() -> groups(b, R.id.lvPeople) == 1);
        assertEquals(((TextView) b.findViewById(R.id.btnDrinkBuddies)).getText(), ((TextView) b.findViewById(R.id.titleBarTitle)).getText());
        // Checked from both sides on the server: Ivan has Marko as buddy, and Ana's denied request
        // left neither a buddy nor a pending request.
        assertEquals(List.of("Marko"), nicks(other().GetDrinkingBuddies(IVAN, "")));
        assertTrue(nicks(other().GetDrinkingBuddies(ANA, "")).isEmpty());
        assertTrue(nicks(other().GetSentPendingRequests(ANA, "")).isEmpty());
    }

    // Job 3: remove a buddy; gone from both sides.
    @Test
    public void removeBuddy() {
        as("marko@example.com", "owner123");
        // The buddy pair is made before the screen opens, so its first load of the buddies tab
        // already contains Ivan.
        buddies(IVAN, MARKO);
        Activity b = start(ActivityDrinkingBuddies.class, new Intent(app, ActivityDrinkingBuddies.class));
        ExpandableListView lv = b.findViewById(R.id.lvPeople);
        View details = row(lv, 0, true);
        // The unfriend button is expected on the details of a buddies-tab row.
        assertEquals(View.VISIBLE, details.findViewById(R.id.btnUnfriend).getVisibility());
        details.findViewById(R.id.btnUnfriend).performClick();
        await(() -> b.getString(R.string.toast_drink_buddy_removed).equals(toast()));
        await(() -> groups(b, R.id.lvPeople) == 0);
        assertTrue(nicks(other().GetDrinkingBuddies(IVAN, "")).isEmpty());
        assertTrue(nicks(other().GetDrinkingBuddies(MARKO, "")).isEmpty());
    }

    // Job 4: search users (3 characters at least), see their tags, send a request.
    @Test
    public void searchUsersAndSendRequest() throws Exception {
        as("marko@example.com", "owner123");
        Activity b = start(ActivityDrinkingBuddies.class, new Intent(app, ActivityDrinkingBuddies.class));
        click(b, R.id.imgSearch);
        Activity s = startNext(b);
        assertTrue(s instanceof ActivityDrinkingBuddiesSearch);
        EditText et = s.findViewById(R.id.etSearch);
        // Two characters: the search is refused with a toast, which is already shown when the
        // click returns, so no await is needed.
        et.setText("iv");
        click(s, R.id.imgSearch);
        assertEquals(s.getString(R.string.toast_search_min_3_chars), toast());
        et.setText("iva");
        click(s, R.id.imgSearch);
        ExpandableListView lv = s.findViewById(R.id.lvPeople);
        assertEquals("Ivan", text(row(lv, 0, false), R.id.tvNickName));
        View details = row(lv, 0, true);
        String tags = text(details, R.id.peopleDetailsTags);
        // The tags come from Ivan's profile on the server; the message of the assertion prints the
        // whole tag text when one is missing.
        assertTrue(tags, tags.contains("#Male") && tags.contains("#84kg") && tags.contains("#185cm") && tags.contains("#Beer") && tags.contains("#Energy drink"));
        details.findViewById(R.id.btnSendRequest).performClick();
        // A sent request finishes the search screen; b is still open and is used next.
        await(s::isFinishing);
        assertEquals(s.getString(R.string.toast_drink_buddy_request_sent), toast());
        // Switching b to the sent tab reloads it with the new request to Ivan.
        click(b, R.id.btnSentRequests);
        assertEquals("Ivan", text(row((ExpandableListView) b.findViewById(R.id.lvPeople), 0, false), R.id.tvNickName));
        assertEquals(List.of("Marko"), nicks(other().GetReceivedPendingRequests(IVAN, "")));
    }

    // Job 5: chat with a buddy: polling shows both sides told apart, send adds, empty is not sent.
    @Test
    public void chatWithBuddy() throws Exception {
        as("marko@example.com", "owner123");
        buddies(IVAN, MARKO);
        Activity b = start(ActivityDrinkingBuddies.class, new Intent(app, ActivityDrinkingBuddies.class));
        // The chat button sits on the group row itself, not on the details panel.
        row((ExpandableListView) b.findViewById(R.id.lvPeople), 0, false).findViewById(R.id.btnChat).performClick();
        ActivityChat chat = (ActivityChat) startNext(b);
        assertEquals("Chat with Ivan", ((TextView) chat.findViewById(R.id.titleBarTitle)).getText().toString());
        // Ivan's message is sent on the server only; the chat screen must pick it up by polling.
        assertTrue(other().SendMessage(IVAN, MARKO, "Cheers!", "").id > 0);
        ListView lv = chat.findViewById(R.id.lvChat);
        // The adapter appears with the first poll; count 1 means Ivan's message has arrived.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        ((EditText) chat.findViewById(R.id.etMessage)).setText("Hi Ivan");
        click(chat, R.id.btnSend);
        // The sent message joins the list after a server round trip, hence the wait.
        await(() -> lv.getAdapter().getCount() == 2);
        ListAdapter a = lv.getAdapter();
        View theirs = a.getView(0, null, lv), mine = a.getView(1, null, lv);
        // Remote messages show the chatRemote part and hide chatThis; own messages show chatThis.
        assertEquals(View.VISIBLE, theirs.findViewById(R.id.chatRemote).getVisibility());
        assertEquals(View.GONE, theirs.findViewById(R.id.chatThis).getVisibility());
        assertEquals("Cheers!", text(theirs, R.id.tvRemoteMessage));
        assertEquals(View.VISIBLE, mine.findViewById(R.id.chatThis).getVisibility());
        assertEquals("Hi Ivan", text(mine, R.id.tvThisMessage));
        // A successful send clears the input field.
        assertEquals("", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        // Sending with the field now empty; advancing 1500 ms lets any queued work run before the
        // server still shows only two messages.
        click(chat, R.id.btnSend);
        advance(1500);
        assertEquals(2, other().GetChatMessages(IVAN, MARKO, "").data.size());
        assertEquals("Hi Ivan", other().GetChatMessages(IVAN, MARKO, "").data.get(1).message);
        // A buddy chat has no request id: confirming close leaves it open.
        click(chat, R.id.titleBarClose);
        // tvYes is the confirming button of the close dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        advance(500);
        // With no request_id extra the confirmation has no request to end, so the chat stays open.
        assertFalse(chat.isFinishing());
    }

    // Job 5: the local chat store keeps a message fetched again once.
    @Test
    public void chatStoreKeepsARefetchedMessageOnce() {
        // Saving the same message twice must leave one row, as a message fetched again by polling
        // is saved again.
        ChatDBHandler store = new ChatDBHandler(app);
        Classes.ChatMessage m = new Classes.ChatMessage().Create(1, IVAN, MARKO, "Cheers!", "2024-05-01 20:00", true);
        store.saveMessage(m);
        store.saveMessage(m);
        assertEquals(1, store.getMessages(IVAN, MARKO).size());
    }

    /**
     * Builds a push as the push service receives it: the data names the screen to open and the
     * sending user, with a notification title and body; the age is fixed at 33.
     */
    private RemoteMessage push(String activity, String from, String nickname) {
        Map<String, String> d = new HashMap<>();
        d.put("activity", activity);
        d.put("user_request_hash", from);
        d.put("user_request_nickname", nickname);
        d.put("user_request_age", "33");
        return new RemoteMessage(d, "DrinkPick", nickname + " wrote");
    }

    // Job 1 and 5 by push: a tapped buddy push opens the incoming tab, a chat push the chat; while a
    // chat is open, pushes from that partner are dropped.
    @Test
    public void pushesOpenBuddiesAndChatButTheOpenChatsAreDropped() throws Exception {
        as("marko@example.com", "owner123");
        ActivityController<ActivityMap> mc = Robolectric.buildActivity(ActivityMap.class, new Intent(app, ActivityMap.class)).setup();
        started.add(mc);
        ActivityMap map = mc.get();
        // Robolectric creates the service without a connection to any push backend;
        // onMessageReceived is called directly.
        FireMessageService service = Robolectric.setupService(FireMessageService.class);
        NotificationManager nm = app.getSystemService(NotificationManager.class);

        service.onMessageReceived(push("incoming_buddy_request", IVAN, "Ivan"));
        advance(1000);
        // The push only posts a notification; no screen is started until it is tapped.
        assertNull(shadowOf(map).getNextStartedActivity());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Tapping is simulated by delivering the notification's saved intent to the map screen as
        // a new intent.
        mc.newIntent(shadowOf(n.contentIntent).getSavedIntent());
        advance(1000);
        Intent buddies = next(map);
        assertEquals(ActivityDrinkingBuddies.class.getName(), buddies.getComponent().getClassName());
        // The buddy request push opens the incoming requests tab (buddy_view 3).
        assertEquals(3, buddies.getIntExtra("buddy_view", 0));

        buddies(IVAN, MARKO);
        ActivityChat chat = start(ActivityChat.class, new Intent(app, ActivityChat.class).putExtra("hash", IVAN).putExtra("nickname", "Ivan"));
        // Count taken while Ivan's chat is open, to show that only the push from another partner
        // adds a notification.
        int before = shadowOf(nm).getAllNotifications().size();
        // From Ivan, whose chat is open: dropped without a notification.
        service.onMessageReceived(push("incoming_drinking_buddy_chat", IVAN, "Ivan"));
        assertEquals(before, shadowOf(nm).getAllNotifications().size());
        service.onMessageReceived(push("incoming_drinking_buddy_chat", ANA, "Ana"));
        assertEquals(before + 1, shadowOf(nm).getAllNotifications().size());
        advance(1000);
        // Drains the map's queue of started intents so next(map) below only sees the intent of the
        // chat tap.
        while (shadowOf(map).getNextStartedActivity() != null) { }
        // Notification ids are random, so the chat's notification is found by its push.
        mc.newIntent(shadowOf(nm).getAllNotifications().stream().map(x -> shadowOf(x.contentIntent).getSavedIntent())
                .filter(i -> "incoming_drinking_buddy_chat".equals(i.getStringExtra("activity"))).findFirst().get());
        advance(1000);
        Intent open = next(map);
        assertEquals(ActivityChat.class.getName(), open.getComponent().getClassName());
        // The chat opened by the tap takes partner hash and nickname from the push data.
        assertEquals(ANA, open.getStringExtra("hash"));
        assertEquals("Ana", open.getStringExtra("nickname"));
        // The older notification keeps its own push; a push with data only is shown too.
        assertEquals("incoming_buddy_request", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("activity"));
        // A data-only push with title and message keys and no notification part is still posted
        // with its message as text.
        service.onMessageReceived(new RemoteMessage(Map.of("title", "DrinkPick", "message", "Ana wrote"), null, null));
        assertTrue(shadowOf(nm).getAllNotifications().stream().anyMatch(x -> "Ana wrote".equals(x.extras.getString("android.text"))));
        // Ends Ivan's chat; closeScreens then runs its controller through pause, stop and destroy.
        chat.finish();
    }

    // Job 5: closing a pick chat asks first, then ends the request on the server.
    @Test
    public void closingAPickChatAsksThenEndsTheRequest() {
        as("ana@example.com", "card1234");
        Bitmap selfie = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Ana creates a pick request to Ivan; Ivan takes and sends his selfie, then both respond
        // with option 5, which brings the request to state option 6.
        int id = other().CreateRequest(ANA, IVAN, "", selfie).id;
        other().TakingSelfie(IVAN, id, "");
        assertFalse(other().SendSelfie(IVAN, id, selfie, "").error);
        other().SendResponse(ANA, 5, id, "");
        other().SendResponse(IVAN, 5, id, "");
        assertEquals(6, other().GetRequestById(ANA, id, "").state.option);
        ActivityChat chat = start(ActivityChat.class, new Intent(app, ActivityChat.class)
                .putExtra("hash", IVAN).putExtra("nickname", "Ivan").putExtra("request_id", id));
        click(chat, R.id.titleBarClose);
        // The first close click only opens the confirmation dialog; the request state is unchanged
        // until tvYes.
        assertFalse(chat.isFinishing());
        assertEquals(6, other().GetRequestById(ANA, id, "").state.option);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        await(chat::isFinishing);
        // After confirming, the server reports error code 806 for the request to Ana.
        assertEquals(806, other().GetRequestById(ANA, id, "").response.error_code);
    }

    // Job 5: the open chat taken over by another partner shows only that partner, and closing ends that partner's pick.
    @Test
    public void chatOpenedAgainForAnotherPartner() {
        as("ana@example.com", "card1234");
        buddies(MARKO, ANA);
        buddies(IVAN, ANA);
        other().SendMessage(MARKO, ANA, "Hi Ana", "");
        other().SendMessage(IVAN, ANA, "Cheers!", "");
        int id = other().CreateRequest(ANA, IVAN, "", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)).id;
        // Built directly, not through start, to keep the controller whose newIntent hands the open
        // chat to another partner.
        ActivityController<ActivityChat> c = Robolectric.buildActivity(ActivityChat.class, new Intent(app, ActivityChat.class).putExtra("hash", MARKO).putExtra("nickname", "Marko")).setup();
        started.add(c);
        ListView lv = c.get().findViewById(R.id.lvChat);
        // Marko's chat shows only Marko's one message.
        await(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        // The same activity receives a new intent for Ivan with a request id, replacing the
        // partner it shows.
        c.newIntent(new Intent(app, ActivityChat.class).putExtra("hash", IVAN).putExtra("nickname", "Ivan").putExtra("request_id", id));
        assertEquals("Chat with Ivan", text(c.get(), R.id.titleBarTitle));
        // The list is replaced, not merged: only Ivan's message remains.
        await(() -> lv.getAdapter().getCount() == 1 && "Cheers!".equals(((Classes.ChatMessage) lv.getAdapter().getItem(0)).message));
        click(c.get(), R.id.titleBarClose);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvYes).performClick();
        // The close now ends Ivan's pick, the request id taken from the new intent.
        await(c.get()::isFinishing);
        assertEquals(806, other().GetRequestById(ANA, id, "").response.error_code);
    }

    // Job 6: Pick mode menu item 2 opens the people at my place, with their details; "drink with me" opens the pick.
    @Test
    public void pickModeMenuShowsPeopleAtMyPlaceAndDrinkWithMeOpensThePick() throws Exception {
        as("ivan@example.com", "ivan1234");
        // Ana is placed at place 1 with a photo; Ivan's login keeps his own place, where Marko is
        // listed first.
        other().SetUserInPlace(ANA, 1, "");
        other().SetUserImage(ANA, "", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        assertEquals("Ana", other().GetUsersInPlace(IVAN, 1, "").users.get(1).nickname);
        ActivityMap map = start(ActivityMap.class, new Intent(app, ActivityMap.class));
        map.lvMenuItems.performItemClick(null, 2, 2);
        Activity people = startNext(map);
        assertTrue(people instanceof ActivityPeople);
        ExpandableListView lv = people.findViewById(R.id.lvPeople);
        View marko = row(lv, 0, false);
        assertEquals("Marko", text(marko, R.id.tvNickName));
        // The age is derived from Marko's birth date and today's date, so the expected text stays
        // right as years pass.
        assertEquals("(" + Period.between(LocalDate.of(1985, 3, 14), LocalDate.now()).getYears() + ")", text(marko, R.id.tvAge));
        assertEquals("78%", text(marko, R.id.tvPercentage));
        // Marko has no photo, so the row shows the avatar resource that Tools.GetEvatarById maps
        // his avatar id 2 to.
        assertEquals(Tools.GetEvatarById(2), shadowOf(((android.widget.ImageView) marko.findViewById(R.id.imgAvatar)).getDrawable()).getCreatedFromResId());
        String tags = text(row(lv, 0, true), R.id.peopleDetailsTags);
        assertTrue(tags, tags.contains("#Male") && tags.contains("#Married") && tags.contains("#Wine"));
        android.widget.ImageView anaPhoto = row(lv, 1, false).findViewById(R.id.imgAvatar);
        // Ana's photo loads in the background; once it arrives, its width of 8 shows the uploaded
        // 8 by 8 bitmap is shown.
        await(() -> anaPhoto.getDrawable() instanceof android.graphics.drawable.BitmapDrawable);
        assertEquals(8, ((android.graphics.drawable.BitmapDrawable) anaPhoto.getDrawable()).getBitmap().getWidth());
        row(lv, 1, true).findViewById(R.id.btnDrinkWithMe).performClick();
        assertEquals(ActivitySelfie.class.getName(), next(people).getComponent().getClassName());
        // Drink with me in Pick mode opens the selfie screen and stores Ana as the user to
        // contact.
        assertEquals(ANA, app.selected_want_to_contact_user.hash);
    }

    // Job 6 in Drink mode: the people count on the details panel opens the list, and "drink with me" opens the chat.
    @Test
    public void drinkModeDrinkWithMeOpensTheChat() throws Exception {
        as("marko@example.com", "owner123");
        ActivityMap map = start(ActivityMap.class, new Intent(app, ActivityMap.class));
        GoogleMap[] gm = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mainMap)).getMapAsync(m -> gm[0] = m);
        // The marker click listener is set once the screen has taken the map, so the marker click
        // below reaches the app's handler.
        await(() -> gm[0] != null && gm[0].getOnMarkerClickListener() != null);
        gm[0].animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(45.815, 15.977), 16));
        // The place's marker is found by exact latitude, so the coordinates must match the
        // server's place exactly.
        await(() -> gm[0].getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 45.815));
        gm[0].getOnMarkerClickListener().onMarkerClick(gm[0].getMarkers().stream().filter(m -> m.getPosition().latitude == 45.815).findFirst().get());
        TextView count = map.findViewById(R.id.tvPersonCount);
        // The details panel shows the person count once the place's people are loaded.
        await(() -> count.getVisibility() == View.VISIBLE && count.getText().length() > 0);
        count.performClick();
        Activity people = startNext(map);
        assertTrue(people instanceof ActivityPeople);
        View details = row((ExpandableListView) people.findViewById(R.id.lvPeople), 0, true);
        // In Drink mode the drink-with-me button reads as a chat button and opens the chat with
        // that person instead of the selfie screen.
        assertEquals(people.getString(R.string.btn_chat_with_me), text(details, R.id.btnDrinkWithMe));
        details.findViewById(R.id.btnDrinkWithMe).performClick();
        Intent chat = next(people);
        assertEquals(ActivityChat.class.getName(), chat.getComponent().getClassName());
        assertEquals(IVAN, chat.getStringExtra("hash"));
        // The server accepts a message from Marko to Ivan, the partner the chat was opened for.
        assertFalse(other().SendMessage(MARKO, IVAN, "Drink?", "").error);
    }

    // Job 6: without a current place the menu and the screen only tell so.
    @Test
    public void withoutACurrentPlacePeopleAreNotShown() {
        // Ivan leaves his place before logging in, so the login already carries no current place.
        other().RemoveUserFromPlace(IVAN, "");
        as("ivan@example.com", "ivan1234");
        ActivityMap map = start(ActivityMap.class, new Intent(app, ActivityMap.class));
        map.lvMenuItems.performItemClick(null, 2, 2);
        // Both the menu item and the people screen opened directly refuse with the same toast and
        // start nothing.
        assertEquals(map.getString(R.string.toast_not_logged_into_place), toast());
        assertNull(shadowOf(map).getNextStartedActivity());
        Activity people = start(ActivityPeople.class, new Intent(app, ActivityPeople.class));
        assertEquals(people.getString(R.string.toast_not_logged_into_place), toast());
        assertEquals(0, groups(people, R.id.lvPeople));
    }

    // Refusals from the server reach the user as toasts and leave the screen as it was.
    @Test
    public void refusedRequestAndBlankMessageShowTheServersReason() {
        as("marko@example.com", "owner123");
        // A pending request to Ana already exists, so sending one again from the search is refused
        // by the server.
        other().SendDrinkingBuddyRequest(MARKO, ANA, "");
        Activity s = start(ActivityDrinkingBuddiesSearch.class, new Intent(app, ActivityDrinkingBuddiesSearch.class));
        ((EditText) s.findViewById(R.id.etSearch)).setText("Ana");
        click(s, R.id.imgSearch);
        row((ExpandableListView) s.findViewById(R.id.lvPeople), 0, true).findViewById(R.id.btnSendRequest).performClick();
        // The toast shows the server's reason, and the search screen stays open.
        await(() -> "A request is already pending".equals(toast()));
        assertFalse(s.isFinishing());
        buddies(IVAN, MARKO);
        ActivityChat chat = start(ActivityChat.class, new Intent(app, ActivityChat.class).putExtra("hash", IVAN).putExtra("nickname", "Ivan"));
        ((EditText) chat.findViewById(R.id.etMessage)).setText("  ");
        click(chat, R.id.btnSend);
        await(() -> "The message is empty".equals(toast()) && chat.findViewById(R.id.btnSend).isEnabled());
        // A refused message keeps the field's text and adds nothing to the chat list.
        assertEquals("  ", ((EditText) chat.findViewById(R.id.etMessage)).getText().toString());
        assertEquals(0, chat.chatMessageList.size());
    }
}
