/*
 * Robolectric tests of the main map screen: pins that follow the location fix and the camera, the
 * place filter, a pan during a slow fetch, search, the details panel, check-in, the side menu,
 * push messages, teardown and the back key. openMap logs in, loads the codebook, opens ActivityMap
 * and waits for both the fragment's GoogleMap and the details panel, keeping them in the map and
 * gmap fields that every helper reads, so each test calls it first except the teardown test, which
 * builds its own screen. Location fixes go through the shadow LocationManager, map gestures call
 * the map's own listeners, and expected counts come from the seeded test server.
 */
package app.zaldatec.com.drinkpick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.zaldatec.com.drinkpick.api.API;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.custom.MultiselectSpinner;
import app.zaldatec.com.drinkpick.main_map.CustomMarker;
import app.zaldatec.com.drinkpick.main_map.MapFilter;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class MapJobsTest extends AppTestBase {
    private ActivityMap map;
    /**
     * Set by the fragment's getMapAsync callback, so camera assertions read the map the fragment
     * drives.
     */
    private GoogleMap gmap;

    private ActivityMap openMap(String email, String password) {
        login(email, password);
        app.keyValuesResponse = app.api.GetKeyValues(app);
        map = open(ActivityMap.class);
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mainMap)).getMapAsync(m -> gmap = m);
        // The map arrives asynchronously; waiting for objectDetails too ensures the details panel
        // exists before any pin is tapped.
        await(() -> gmap != null && map.objectDetails != null);
        shadowOf(map).clearNextStartedActivities(); // the notification permission request
        return map;
    }

    private void fix(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setAccuracy(5);
        advance(5000); // the app asks for a fix at most every 5 s
        // The time stamps are taken after the clock advance, so the fix carries the advanced
        // clock's time.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(l);
        // Running the main looper delivers the fix to the app's listener before the caller
        // asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private void camera(double lat, double lng, float zoom) {
        // Coordinates must match to within 1e-9 degrees and the zoom exactly.
        assertEquals(lat, gmap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(lng, gmap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(zoom, gmap.getCameraPosition().zoom, 0);
    }

    /** Lets the drawer slide: the map has no device to draw it. */
    private void settle() {
        View decor = map.getWindow().getDecorView();
        // Bitmap.createBitmap rejects zero sizes, so an unmeasured decor view still gets a 1×1
        // canvas.
        android.graphics.Canvas c = new android.graphics.Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        // Twenty steps of 50 ms give one second of clock, drawing the decor at each step.
        for (int i = 0; i < 20; i++) {
            advance(50);
            decor.draw(c);
        }
    }

    private void pan(double lat, double lng) {
        // Moving the camera at zoom 17 makes the app load places for the new area, as the pan
        // tests show.
        gmap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng), 17));
    }

    private CustomMarker marker(int placeId) {
        // Markers are rebuilt after each fetch, so the helper waits for the place before picking
        // it, and get() cannot then fail.
        await(() -> map.markers.stream().anyMatch(m -> m.place.id == placeId));
        return map.markers.stream().filter(m -> m.place.id == placeId).findFirst().get();
    }

    /** Taps a place's pin and waits for its details. */
    private void tap(int placeId, String name) {
        // With no touch on the map, the helper calls the map's own marker listener with that
        // place's marker.
        gmap.getOnMarkerClickListener().onMarkerClick(marker(placeId).marker);
        await(() -> text(R.id.tvObjectName).equals(name) && map.objectDetails.IsVisible());
    }

    private String text(int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        map.findViewById(id).performClick();
    }

    private int pin(int placeId) throws Exception {
        // Reads the icon inside the marker options and the bitmap inside it by reflection, then
        // asks the shadow which drawable resource the bitmap came from; the field names must match
        // the maps library's classes.
        return shadowOf((Bitmap) field(field(marker(placeId).markerOptions, "icon"), "bitmap")).getCreatedFromResId();
    }

    private void tick(MultiselectSpinner spinner, String item) {
        spinner.performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle(); // lays out the list with its ticks
        AlertDialog a = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView lv = a.getListView();
        // A click toggles the item's tick, so ticking a chosen item clears it; getChildAt works
        // because the idle above laid out each row.
        for (int i = 0; i < lv.getCount(); i++)
            if (item.equals(lv.getItemAtPosition(i))) lv.performItemClick(lv.getChildAt(i), i, i);

        a.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pinsFollowTheFixAndTheCamera() throws Exception {
        openMap("marko@example.com", "owner123");
        // The first fix moves the camera to it at zoom 17 and sets the user's last city from the
        // city list.
        fix(45.8131, 15.9775);
        camera(45.8131, 15.9775, 17);
        await(() -> app.userResponse.userData.lastCityId != null && app.getCitiesResponse != null);
        assertEquals("Zagreb", app.userResponse.userData.lastCityId.city_name);
        // Eleven seeded places lie near the fix, and the app's marker list and the map must agree.
        await(() -> map.markers.size() == 11);
        assertEquals(11, gmap.getMarkers().size());
        assertEquals(R.drawable.pin_caffe_bar_green, pin(1)); // people are there
        assertEquals(R.drawable.pin_caffe_bar, pin(7));
        assertEquals(R.drawable.pin_pub, pin(4));
        assertEquals(R.drawable.pin_lounge_bar_grey, pin(5)); // closed

        pan(43.5081, 16.4402);
        // After the pan the reload keeps only the new area's single place.
        await(() -> map.markers.size() == 1 && map.markers.get(0).place.name.equals("Riva Bar"));

        click(R.id.mapImgMyLocationStart);
        // The my-location button returns to the last fix, but at zoom 16.
        camera(45.8131, 15.9775, 16);
    }

    @Test
    public void everyFilterApplyReloadsAndFavouritesShowTheirPlace() throws Exception {
        openMap("marko@example.com", "owner123");
        fix(45.8131, 15.9775);
        tap(1, "Lantern Bar");
        ImageView star = map.findViewById(R.id.imgFavorite);
        assertEquals(R.drawable.favorite_icon_not, shadowOf(star.getDrawable()).getCreatedFromResId());
        star.performClick();
        // The star image changes asynchronously, hence the wait.
        await(() -> shadowOf(star.getDrawable()).getCreatedFromResId() == R.drawable.favorite_icon);

        click(R.id.imgFilter);
        Dialog filter = ShadowDialog.getLatestDialog();
        tick(filter.findViewById(R.id.mapFilterPlaces), "Night club");
        filter.findViewById(R.id.mapFilterApply).performClick();
        // Ticking that category leaves the three places whose category option is 2.
        await(() -> map.markers.size() == 3 && map.markers.stream().allMatch(m -> m.place.place_category.option == 2));

        click(R.id.imgFilter);
        filter = ShadowDialog.getLatestDialog();
        // The dialog keeps the earlier choice, so this tick clears the category; with favourites
        // on, only the place starred above remains.
        tick(filter.findViewById(R.id.mapFilterPlaces), "Night club");
        ((CheckBox) filter.findViewById(R.id.chFilterFavorites)).setChecked(true);
        filter.findViewById(R.id.mapFilterApply).performClick();
        await(() -> map.markers.size() == 1 && map.markers.get(0).place.id == 1);
    }

    @Test
    public void aPanDuringASlowFetchStillLoadsTheNewArea() {
        openMap("marko@example.com", "owner123");
        CountDownLatch asked = new CountDownLatch(1), answer = new CountDownLatch(1);
        // Fetches south of latitude 44 block until the second latch opens; this works only because
        // the fetch runs off the test thread, which keeps advancing.
        app.api = new API(app) {
            @Override
            public Classes.PlaceResponse GetPlaces(double lat, double lng, String hash, int type, List<Integer> drinks, List<Integer> music, float zoom, boolean favourites, boolean green, String token) {
                if (lat < 44) { // Split answers only when told
                    asked.countDown();
                    try { answer.await(); } catch (InterruptedException e) { throw new AssertionError(e); }
                }
                return super.GetPlaces(lat, lng, hash, type, drinks, music, zoom, favourites, green, token);
            }
        };
        pan(43.5081, 16.4402);
        // The southern fetch is now held.
        await(() -> asked.getCount() == 0);
        // While it is held, the camera moves back north.
        pan(45.8131, 15.9775);
        answer.countDown();
        // The released southern answer lands first with one marker, and the pan made during the
        // wait must still load the eleven northern places.
        await(() -> map.markers.size() == 1);
        await(() -> map.markers.size() == 11);
    }

    @Test
    public void panelFilterGivesEachSpinnersOptionsAndHiddenIsNotVisible() {
        openMap("marko@example.com", "owner123");
        // MapFilter is built directly on the activity so its spinners can be set from code.
        MapFilter f = new MapFilter(map);
        f.ShowFilter();
        // The panel slides in, so settle() runs before IsVisible is checked.
        settle();
        assertTrue(f.IsVisible());
        ((MultiselectSpinner) map.findViewById(R.id.mapFilterMusicType)).setSelectionArray(Arrays.asList(3, 4)); // Jazz, Hip hop
        ((MultiselectSpinner) map.findViewById(R.id.mapFilterPlaces)).setSelectionArray(Arrays.asList(1)); // Night club
        assertEquals(Arrays.asList(4, 5), f.GetMusicFilter());
        // Category ids, like music ids, are one above the spinner positions: position 1 gives 2.
        assertEquals(Arrays.asList(2), f.GetCategoriesFilter());
        f.HideFilter();
        settle();
        // After HideFilter and a settle the panel reports not visible.
        assertFalse(f.IsVisible());
    }

    @Test
    public void searchFromThreeLettersShowsThePickedPlace() {
        openMap("marko@example.com", "owner123");
        AutoCompleteTextView search = map.findViewById(R.id.etSearchObjects);
        search.setText("La");
        advance(500);
        // Two letters are below the three-letter minimum, so no suggestions appear even after half
        // a second.
        assertEquals(0, search.getAdapter().getCount());

        search.setText("lantern");
        // A lower-case query still matches; the row shows the name above street and city.
        await(() -> search.getAdapter().getCount() == 1);
        View row = search.getAdapter().getView(0, null, new FrameLayout(map));
        assertEquals("Lantern Bar", ((TextView) row.findViewById(R.id.text1)).getText().toString());
        assertEquals("Tkalciceva 12, Zagreb", ((TextView) row.findViewById(R.id.text2)).getText().toString());

        // The popup is never shown, so a standalone ListView with the same adapter serves as the
        // clicked parent.
        ListView dropDown = new ListView(map);
        dropDown.setAdapter(search.getAdapter());
        search.getOnItemClickListener().onItemClick(dropDown, row, 0, 0);
        await(() -> text(R.id.tvObjectName).equals("Lantern Bar") && map.objectDetails.IsVisible());
        assertEquals("Lantern Bar", search.getText().toString());
        // Picking a suggestion fills the field with the name, opens the details and centres on the
        // place at zoom 17.
        camera(45.8150, 15.9770, 17);
    }

    @Test
    public void detailsPanelShowsThePlaceAndLeadsOn() throws Exception {
        openMap("marko@example.com", "owner123");
        fix(45.8131, 15.9775);
        // Place 4 has no price list, so its wrapper is hidden; place 1 must show it again.
        tap(4, "Old Oak Pub"); // no price list
        assertEquals(View.GONE, map.findViewById(R.id.priceListWrapper).getVisibility());

        tap(1, "Lantern Bar");
        assertEquals("Cafe bar", text(R.id.tvObjectType));
        assertEquals("Tkalciceva 12", text(R.id.tvObjectStreet));
        assertEquals("08:00 - 02:00", text(R.id.tvObjectWorkTimeEnd));
        TextView description = map.findViewById(R.id.tvObjectDescription);
        assertTrue(text(R.id.tvObjectDescription).startsWith("Cosy bar"));
        assertEquals("https://lantern.example.com", description.getUrls()[0].getURL());
        // Distance to the last fix is given in metres.
        assertTrue(text(R.id.tvObjectDistance).endsWith(" m"));
        assertEquals("2", text(R.id.tvPersonCount));
        await(() -> ((ImageView) map.findViewById(R.id.imgPlace)).getDrawable() != null);

        ListView events = map.findViewById(R.id.objectEvents);
        // The place's events list fills asynchronously; clicking its row opens the events screen
        // with that event's id.
        await(() -> events.getVisibility() == View.VISIBLE && events.getCount() == 1);
        events.performItemClick(null, 0, 0);
        Intent intent = next(map);
        assertEquals(ActivityEvents.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("event_id", 0));

        assertEquals(View.VISIBLE, map.findViewById(R.id.priceListWrapper).getVisibility());
        // Price list and tables start their screens, the first with the place's id; share wraps a
        // send intent naming the place.
        click(R.id.priceListWrapper);
        intent = next(map);
        assertEquals(ActivityPriceList.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("place_id", 0));
        click(R.id.mapDetailsTables);
        assertEquals(ActivityReserveTable.class.getName(), next(map).getComponent().getClassName());
        click(R.id.imgShare);
        intent = shadowOf(map).getNextStartedActivity();
        assertTrue(((Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT).contains("Lantern Bar"));

        // A click elsewhere on the map hides the details.
        gmap.getOnMapClickListener().onMapClick(new LatLng(45.80, 15.96));
        assertFalse(map.objectDetails.IsVisible());
    }

    @Test
    public void checkInNearAPlaceMakesItCurrentAndOpensTheWaiterEntry() {
        openMap("marko@example.com", "owner123");
        // The fix sits on place 2's coordinates, close enough to check in.
        fix(45.8105, 15.9705);
        tap(2, "Bassline Club");
        // Menu entry 11 stays hidden until a check-in succeeds.
        assertFalse(map.menuAdapter.getItem(11).visible);
        click(R.id.detailsImHere);
        await(() -> map.getString(R.string.toast_object_check_ok).equals(toast()));
        // The check-in makes place 2 current and reveals entry 11, which opens the waiters screen.
        assertEquals(2, app.userResponse.userData.current_place.id);
        assertTrue(map.menuAdapter.getItem(11).visible);
        map.lvMenuItems.performItemClick(null, 11, 11);
        assertEquals(ActivityWaiters.class.getName(), next(map).getComponent().getClassName());
    }

    @Test
    public void checkInFailuresKeepTheCurrentPlace() {
        openMap("marko@example.com", "owner123");
        // Only the camera moves here, with no fix, so the app refuses with a location toast.
        pan(45.8105, 15.9705);
        tap(2, "Bassline Club");
        click(R.id.detailsImHere);
        assertEquals(map.getString(R.string.toast_cannot_determine_precise_location), toast());

        // A fix in the southern city is too far from place 2.
        fix(43.5081, 16.4402);
        click(R.id.detailsImHere);
        await(() -> "You are too far away from this place".equals(toast()));

        // This API sends a hash the server does not know, so the server rejects the check-in.
        app.api = new API(app) {
            @Override
            public SimpleResponse SetUserInPlace(String hash, int place, String token) {
                return super.SetUserInPlace("unknownHash", place, token);
            }
        };
        fix(45.8105, 15.9705);
        // The toast is kept so the wait can tell when a newer one replaces it.
        String far = toast();
        click(R.id.detailsImHere);
        await(() -> !far.equals(toast()));
        // After each failure the seeded current place 1 stays and entry 11 stays hidden.
        assertEquals(1, app.userResponse.userData.current_place.id);
        assertFalse(map.menuAdapter.getItem(11).visible);
    }

    @Test
    public void sideMenuShowsTheUserAndLeadsToEachScreen() throws Exception {
        openMap("marko@example.com", "owner123");
        fix(45.8131, 15.9775);
        await(() -> map.markers.size() == 11);
        DrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        click(R.id.titleBarMenu);
        settle();
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        assertEquals("Marko", text(R.id.sideMenuFullName));
        // The profile line must contain the user's completion percentage.
        assertTrue(text(R.id.sideMenuProfileInformation).contains(String.valueOf(app.userResponse.userData.profile_percentage)));

        ListView menu = map.lvMenuItems;
        // Entries 2, 3 and 10 start buddies, taxi companies for country 1 and drink ordering for
        // current place 1.
        menu.performItemClick(null, 2, 2);
        assertEquals(ActivityDrinkingBuddies.class.getName(), next(map).getComponent().getClassName());
        menu.performItemClick(null, 3, 3);
        Intent taxi = next(map);
        assertEquals(ActivityTaxiCompanies.class.getName(), taxi.getComponent().getClassName());
        assertEquals(1, taxi.getIntExtra("country", 0));
        menu.performItemClick(null, 10, 10);
        Intent order = next(map);
        assertEquals(ActivityOrderDrink.class.getName(), order.getComponent().getClassName());
        assertEquals(1, order.getIntExtra("place_id", 0));
        menu.performItemClick(null, 11, 11); // not an owner of the current place in this session
        assertNull(shadowOf(map).getNextStartedActivity());

        // Avatar -1 with a photo on the test server makes ShowUser load that photo; once stored, a
        // tap on the image shows a dialog holding an image view.
        app.userResponse.userData.avatar = -1;
        app.userResponse.userData.user_photo = server.url() + "Documents/Places/bar.png";
        map.ShowUser();
        await(() -> Tools.UserPhotoExists(map));
        click(R.id.sideMenuImage);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d.isShowing() && d.findViewById(R.id.image) != null));

        // A second tap on the title bar closes the drawer.
        click(R.id.titleBarMenu);
        settle();
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
    }

    @Test
    public void menuEntriesFollowModeAndCurrentPlace() {
        openMap("ivan@example.com", "ivan1234");
        // For this account entry 2 opens ActivityPeople rather than buddies.
        map.lvMenuItems.performItemClick(null, 2, 2);
        assertEquals(ActivityPeople.class.getName(), next(map).getComponent().getClassName());
        // Without a current place, entries 2 and 10 only show toasts and start nothing.
        app.userResponse.userData.current_place = null;
        map.lvMenuItems.performItemClick(null, 2, 2);
        assertEquals(map.getString(R.string.toast_not_logged_into_place), toast());
        map.lvMenuItems.performItemClick(null, 10, 10);
        assertEquals(map.getString(R.string.toast_not_logged_into_place_to_order_drink), toast());
        assertNull(shadowOf(map).getNextStartedActivity());
    }

    @Test
    public void pushTokenReachesTheServer() throws Exception {
        openMap("marko@example.com", "owner123");
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        // Reads the test server's user records by reflection and waits until the seeded owner's
        // record holds the messaging token as player_id.
        JSONObject user = ((Map<String, JSONObject>) field(field(server, "data"), "users")).get("seedOwnerMarko01");
        await(() -> token.equals(user.optString("player_id")));
    }

    private void push(Map<String, String> data, String body) {
        // Robolectric creates the service, which gets a message built from the data map and body.
        Robolectric.setupService(FireMessageService.class).onMessageReceived(new RemoteMessage(data, "DrinkPick", body));
        shadowOf(android.os.Looper.getMainLooper()).idle(); // the in-app broadcast
    }

    private void ok(String body) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The dialog's title must equal the push body; its OK button is then pressed.
        assertEquals(body, ((TextView) d.findViewById(R.id.tvTitle)).getText().toString());
        d.findViewById(R.id.tvOk).performClick();
    }

    @Test
    public void placeAndEventPushesShowADialogThenTheirScreen() throws Exception {
        openMap("marko@example.com", "owner123");
        Map<String, String> data = new HashMap<>();
        data.put("activity", "event_push");
        data.put("event_id", "3");
        push(data, "Jazz Jam tonight");
        // The event push posts one notification and, after 600 ms, a dialog with its body; OK
        // opens event 3.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
        advance(600);
        ok("Jazz Jam tonight");
        Intent intent = next(map);
        assertEquals(ActivityEvents.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("event_id", 0));

        data.clear();
        data.put("activity", "place_push");
        // The payload carries no name, so the details opened after the 2.1 s delay show place 7's
        // name from the app's place data.
        data.put("place", "{\"address\":\"Trg bana Jelacica\",\"description\":\"\",\"google_id\":\"\",\"house_no\":\"1\",\"id\":7}");
        push(data, "Happy hour at Sunny Terrace");
        advance(2100);
        ok("Happy hour at Sunny Terrace");
        await(() -> text(R.id.tvObjectName).equals("Sunny Terrace") && map.objectDetails.IsVisible());
    }

    private Intent tapNotification() {
        // Takes the first notification, cancels all so the next call sees only a newer one, and
        // returns the intent its content PendingIntent holds.
        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        app.getSystemService(NotificationManager.class).cancelAll();
        return shadowOf(n.contentIntent).getSavedIntent();
    }

    @Test
    public void tappedBuddyAndChatPushesOpenTheirScreensAndTheOpenChatDropsItsOwn() {
        openMap("marko@example.com", "owner123");
        Map<String, String> data = new HashMap<>();
        data.put("activity", "incoming_buddy_request");
        push(data, "Ana wants to be your buddy");
        advance(600);
        // A buddy request starts nothing until its notification is tapped, which onNewIntent
        // delivers.
        assertNull(shadowOf(map).getNextStartedActivity()); // not tapped yet
        map.onNewIntent(tapNotification());
        advance(600);
        Intent intent = next(map);
        assertEquals(ActivityDrinkingBuddies.class.getName(), intent.getComponent().getClassName());
        assertEquals(3, intent.getIntExtra("buddy_view", 0));

        // The same map is reused: the activity key is replaced and the sender's hash, nickname and
        // age are added.
        data.put("activity", "incoming_drinking_buddy_chat");
        data.put("user_request_hash", "seedCardAna00002");
        data.put("user_request_nickname", "Ana");
        data.put("user_request_age", "31");
        push(data, "Ana: hi");
        map.onNewIntent(tapNotification());
        advance(600);
        intent = next(map);
        assertEquals(ActivityChat.class.getName(), intent.getComponent().getClassName());
        assertEquals("seedCardAna00002", intent.getStringExtra("hash"));
        assertEquals("Ana", intent.getStringExtra("nickname"));

        app.localStorage.setActiveChatUser("seedCardAna00002");
        push(data, "Ana: still there?");
        // With that sender's chat active the push posts nothing; the earlier cancelAll makes zero
        // the count before this push.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size());
    }

    @Test
    public void aDestroyedMapStopsPollingAndTakesNoMorePushes() throws Exception {
        login("marko@example.com", "owner123");
        app.keyValuesResponse = app.api.GetKeyValues(app);
        // The local broadcast manager's private receiver map is counted before the screen exists.
        Map<?, ?> receivers = (Map<?, ?>) field(LocalBroadcastManager.getInstance(app), "mReceivers");
        int before = receivers.size();
        ActivityController<ActivityMap> screen = Robolectric.buildActivity(ActivityMap.class).setup();
        map = screen.get();
        await(() -> map.googleMap != null);
        screen.pause().stop().destroy();
        // Destroying the screen must unregister each receiver it added.
        assertEquals(before, receivers.size());

        Thread.sleep(1500); // the loop's next pass
        // Real sleeps are used because the polling loop runs on its own thread; clearing
        // placesResponse and setting a location gives it work, so a stopped loop leaves it null.
        map.placesResponse = null;
        map.current_map_location = new LatLng(45.8131, 15.9775);
        Thread.sleep(1500);
        assertNull(map.placesResponse);
    }

    @Test
    public void backClosesDetailsThenDrawerThenAsksToExit() {
        openMap("marko@example.com", "owner123");
        pan(45.8131, 15.9775);
        tap(7, "Sunny Terrace");
        click(R.id.titleBarMenu);
        settle();
        DrawerLayout drawer = map.findViewById(R.id.drawerLayout);
        // With both open, back closes the details but leaves the drawer; the next back closes the
        // drawer, and the third asks to exit, where yes finishes the screen.
        map.onBackPressed();
        assertFalse(map.objectDetails.IsVisible());
        assertTrue(drawer.isDrawerOpen(android.view.Gravity.START));
        map.onBackPressed();
        settle();
        assertFalse(drawer.isDrawerOpen(android.view.Gravity.START));
        map.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.dialog_exit_app_title), ((TextView) exit.findViewById(R.id.tvTitle)).getText().toString());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(map.isFinishing());
    }
}
