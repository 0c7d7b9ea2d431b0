/*
 * Runs the main map screen: it builds a side drawer menu, a place search box, a Google map and a
 * filter dialog, then keeps the map's place markers in step with where the camera comes to rest. A
 * background thread wakes once a second, fetches places for the camera target through the shared
 * api object and posts the result to the UI thread, which clears the map and redraws every marker.
 * GPS callbacks centre the camera on the first fix and report the current city. Push messages that
 * arrive by launch intent, by new intent or by local broadcast all go through handlePush.
 * Signed-in user, api token and GPS listener live on the shared GlobalAppClass, so ShowUser and
 * _reload are rerun whenever that state may have changed.
 */
package app.zaldatec.com.drinkpick;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.custom.GPSListener;
import app.zaldatec.com.drinkpick.custom.MenuItem;
import app.zaldatec.com.drinkpick.custom.RoundedImageView;
import app.zaldatec.com.drinkpick.dialogs.DialogFilterMap;
import app.zaldatec.com.drinkpick.dialogs.DialogImage;
import app.zaldatec.com.drinkpick.dialogs.DialogOK;
import app.zaldatec.com.drinkpick.dialogs.DialogUpdateMode;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;
import app.zaldatec.com.drinkpick.list_adapters.AutoCompleteObjectAdapter;
import app.zaldatec.com.drinkpick.list_adapters.MenuAdapter;
import app.zaldatec.com.drinkpick.main_map.CustomMarker;
import app.zaldatec.com.drinkpick.main_map.MenuController;
import app.zaldatec.com.drinkpick.main_map.ObjectDetails;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityMap extends AppCompatActivity {

    /**
     * Created in onCreate on the main thread, so runnables the polling thread posts to it run on
     * the UI thread, where the map and marker list are changed.
     */
    Handler mHandler;

    /**
     * Drawer list and its adapter. Item positions match the switch cases in the item click
     * listener one to one, so inserting or reordering entries in menuItems shifts every case, and
     * SetActivePickCount relies on index 8 staying the active pick entry.
     */
    public ListView lvMenuItems;
    public MenuAdapter menuAdapter;
    ImageView imgMenuButton, mapImgMyLocationStart, btnFilter;
    TextView tvNotification;
    LinearLayout sideMenuChangeUpdateMethod;
    DialogFilterMap dialogFilterMap;
    DialogUpdateMode dialogUpdateMode;

    /**
     * Null until onMapReady runs; the polling thread, onActivityResult and SetMyLocation check it
     * before use.
     */
    public GoogleMap googleMap;
    SupportMapFragment mapFragment;

    AutoCompleteObjectAdapter autoCompleteObjectAdapter;
    AutoCompleteTextView etSeachObjects;

    SimpleResponse logOutUserResponse;

    /**
     * Holds the latest places fetch, including one that came back with an error. The polling
     * thread writes it, and both the posted marker runnable and the taxi menu entry read it on the
     * UI thread.
     */
    Classes.PlaceResponse placesResponse;
    /**
     * Filled by the background half of the active pick menu action and read by its follow-up
     * runnable.
     */
    Classes.CreateRequestResponse activeRequest;

    public GlobalAppClass globalApplicationClass;
    MenuController menuController;
    ObjectDetails objectDetails;

    /**
     * One CustomMarker per place from the last fetch without error; marker clicks search this list
     * by position to find the place to show.
     */
    List<CustomMarker> markers = new ArrayList<>();
    List<MenuItem> menuItems = new ArrayList<>();

    /**
     * Updated on every camera move and sent with each places request; stays 0 until the camera
     * first moves.
     */
    float current_map_zoom = 0;
    /**
     * Set only when the camera goes idle. The polling thread compares it by reference with
     * last_checked_location to decide whether a fetch is due.
     */
    public LatLng current_map_location = null;
    public LatLng last_checked_location = null;

    /**
     * True until the first GPS fix arrives; that fix centres the camera and reports the city once
     * per activity instance.
     */
    private boolean boot = true;

    /**
     * True from onCreate and from every _reload until the next onPause.
     */
    public boolean activity_in_front = false;
    /**
     * Built with this activity in onCreate and rebuilt in _reload if null; its active_request_id
     * decides whether the active pick menu entry does anything.
     */
    TempService tempService;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any screen started with map_to_event_request (events, people, drinking buddies) that
        // returns event_response_to_map gets the same handling: camera to zoom 20 on the returned
        // coordinates, then the shared event_place in the details panel. Any other result only
        // refreshes the user header.
        if (
                (requestCode == getResources().getInteger(R.integer.map_to_event_request)) &&
                        (resultCode == getResources().getInteger(R.integer.event_response_to_map))) {

            if (googleMap != null) {
                // Move the camera to the object selected in the event
                if (data.getExtras() != null){
                    // Bundle.getDouble returns 0 for a missing key, so extras without these two
                    // entries give a target of 0,0.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(data.getExtras().getDouble("object_lat"),
                            data.getExtras().getDouble("object_lng")), 20));
                }
            }
            // event_place is set on the shared app object; when it is present the drawer is closed
            // and that place is shown with its distance from the last known GPS location.
            if (globalApplicationClass.event_place != null){
                menuController.CloseDrawer(false);
                objectDetails.Show(globalApplicationClass.event_place, globalApplicationClass.gpsListener.getLastKnownLocation());
            }
        }
        // Runs for every returning screen, so profile edits made there show up in the drawer
        // header.
        ShowUser();
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any nonzero count shows the badge text "1" on the active pick entry, and zero clears it; for
     * example a count of 3 still displays 1. The adapter is notified and the list invalidated so
     * the badge redraws at once.
     */
    public void SetActivePickCount(int count){
        if (count == 0)
            menuAdapter.getItem(8).notification_text = "";
        else
            menuAdapter.getItem(8).notification_text = "1";
        menuAdapter.notifyDataSetChanged();
        lvMenuItems.invalidate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        // Must exist before the polling thread starts, because that thread posts every result
        // through it.
        mHandler = new Handler();
        globalApplicationClass = (GlobalAppClass) getApplication();
        activity_in_front = true;
        // TempService is handed this activity; _reload later rebinds it with setActivity.
        tempService = new TempService(this);
        // Created before ShowUser runs, since ShowUser sets progress and nickname through it.
        menuController = new MenuController(this);

        /**
         *  Init and Find By View ID
         * */
        mapFragment = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mainMap));
        imgMenuButton = (ImageView) findViewById(R.id.titleBarMenu);
        lvMenuItems = (ListView) findViewById(R.id.lv_drawer);
        mapImgMyLocationStart = (ImageView) findViewById(R.id.mapImgMyLocationStart);
        btnFilter = (ImageView) findViewById(R.id.imgFilter);
        tvNotification = (TextView) findViewById(R.id.tvNotification);
        etSeachObjects = (AutoCompleteTextView) findViewById(R.id.etSearchObjects);

        // Both dialogs are built before the polling thread and the GPS city lookup read filters
        // from dialogFilterMap or call into it.
        dialogFilterMap = new DialogFilterMap(this);
        dialogUpdateMode = new DialogUpdateMode(this, this);

        sideMenuChangeUpdateMethod = (LinearLayout) findViewById(R.id.sideMenuChangeUpdateMethod);

        /**
         *  Init Menu Items Headers and Names
         * */
        menuItems.add(new MenuItem().Create(getString(R.string.menu_map), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_events), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_people), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_taxi), "", false));
        // Entries created with the true flag act as separators. They sit at positions 4 and 12,
        // which have no case in the click switch, so tapping them does nothing.
        menuItems.add(new MenuItem().Create("", "", true));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_edit_profile), getString(R.string.menu_fill_info), false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_match_profile), getString(R.string.menu_fill_info), false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_change_mode), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_active_pick), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_all_picks), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_client_order_drink), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_waiter), "", false));
        menuItems.add(new MenuItem().Create("", "", true));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_about_us), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_faq), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_support), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_privacy_policy), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.menu_terms_and_conditions), "", false));
        menuItems.add(new MenuItem().Create(getString(R.string.watch_explanatory_video), "", false));
        // Index 19, handled by the last case of the switch.
        menuItems.add(new MenuItem().Create(getString(R.string.menu_logout), "", false));

        // The GPS listener is kept on the app object and reused by later activity instances; it is
        // built only when none exists yet, tied to whichever activity first gets here.
        if (globalApplicationClass.gpsListener == null)
            globalApplicationClass.gpsListener = new GPSListener(this);

        /**
         *  Search Objects
         * */
        autoCompleteObjectAdapter = new AutoCompleteObjectAdapter(globalApplicationClass, this);
        // The adapter is given the app object as well as this activity, so it can reach the shared
        // api when filtering.
        etSeachObjects.setAdapter(autoCompleteObjectAdapter);
        etSeachObjects.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows of this adapter are Classes.Place objects; the picked one opens in the
                // details panel and the camera zooms to 17 on it.
                Classes.Place object = (Classes.Place) parent.getItemAtPosition(position);
                objectDetails.Show(object, globalApplicationClass.gpsListener.getLastKnownLocation());
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(object.lat, object.lng), 17));
                // The field shows the chosen name, and the caret is moved to its end when the text
                // is not empty.
                etSeachObjects.setText(object.name);
                if (etSeachObjects.getText().toString().length() != 0)
                    etSeachObjects.setSelection(etSeachObjects.getText().length());
            }
        });

        etSeachObjects.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // Selecting everything on focus lets a new search replace the previous name in
                    // one go.
                    etSeachObjects.selectAll();
                }
            }
        });

        // Registered here and again in _reload on every resume; onPause and onDestroy unregister
        // it.
        globalApplicationClass.gpsListener.RegisterGPSProvider();

        // The adapter gets an array built from menuItems, so adding to the list later would not
        // reach it; badge changes instead go through menuAdapter.getItem on the shared MenuItem
        // objects.
        menuAdapter = new MenuAdapter(
                this,
                R.layout.layout_menu_item,
                menuItems.toArray(new MenuItem[menuItems.size()])
        );

        lvMenuItems.setAdapter(menuAdapter);

        // First header refresh; it needs menuController, tvNotification and dialogUpdateMode,
        // which are all set above.
        ShowUser();

        tvNotification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens profile details only while the profile is under 50 percent, the same range
                // in which ShowUser makes this banner visible.
                if (globalApplicationClass.userResponse.userData.profile_percentage < 50)
                    startActivity(new Intent(ActivityMap.this, ActivityProfileDetails.class));
            }
        });

        sideMenuChangeUpdateMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the credit card screen and closes the drawer behind it.
                startActivity(new Intent(ActivityMap.this, ActivityCreditCards.class));
                menuController.CloseDrawer(true);
            }
        });

        lvMenuItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cases follow the menuItems indices; separators 4 and 12 have no case.
                switch (position) {
                    case 0:
                        menuController.CloseDrawer(true);
                        break;
                    case 1:
                        // Started for result so onActivityResult can move the camera to what the
                        // user picked on the events screen.
                        startActivityForResult(new Intent(ActivityMap.this, ActivityEvents.class), getResources().getInteger(R.integer.map_to_event_request));
                        break;
                    case 2:
                        // App type option 1 goes to drinking buddies. Any other type needs a
                        // current place; without one only a toast is shown.
                        if (globalApplicationClass.userResponse.userData.app_type.option == 1)
                            startActivityForResult(new Intent(ActivityMap.this, ActivityDrinkingBuddies.class).putExtra("menu_entry", true), getResources().getInteger(R.integer.map_to_event_request));
                        else{
                            if (globalApplicationClass.userResponse.userData.current_place == null)
                                Tools.Toast(ActivityMap.this, getString(R.string.toast_not_logged_into_place));
                            else
                                startActivityForResult(new Intent(ActivityMap.this, ActivityPeople.class).putExtra("menu_entry", true), getResources().getInteger(R.integer.map_to_event_request));
                        }
                        break;
                    case 3:
                        // An error in the last places fetch passes country 0; otherwise the first
                        // city of the first place supplies it. Any exception, such as no fetch yet
                        // or an empty place list, is swallowed and no screen opens.
                        try{
                            startActivity(new Intent(ActivityMap.this, ActivityTaxiCompanies.class)
                                    .putExtra("country", placesResponse.response.error ? 0 : placesResponse.places.get(0).city.get(0).country));
                        }catch (Exception e){}
                        break;
                    case 5:
                        startActivity(new Intent(ActivityMap.this, ActivityProfileDetails.class));
                        break;
                    case 6:
                        startActivity(new Intent(ActivityMap.this, ActivityFillInformation.class));
                        break;
                    case 7:
                        // The dialog opens with the user's current app type option selected.
                        dialogUpdateMode.ShowUpdateDialog(globalApplicationClass.userResponse.userData.app_type.option);
                        menuController.CloseDrawer(true);
                        break;
                    case 8:
                        // Zero means no active request, and the entry then does nothing.
                        if (tempService.active_request_id != 0){
                            Runnable GetRequest = new Runnable() {
                                @Override
                                public void run() {
                                    // Fetches the request by id with the user hash and api token;
                                    // the result goes into activeRequest for the follow-up
                                    // runnable.
                                    activeRequest = globalApplicationClass.api.GetRequestById(
                                            globalApplicationClass.userResponse.userData.hash,
                                            tempService.active_request_id,
                                            globalApplicationClass.api_token);
                                }
                            };

                            Runnable openRequest = new Runnable() {
                                @Override
                                public void run() {
                                    // A null result, or one without a state, leaves the user on
                                    // the map.
                                    if (activeRequest != null){
                                        if (activeRequest.state != null){
                                            // The request is incoming when this user is its
                                            // receiver. Incoming requests are stored as
                                            // incoming_request; outgoing ones as
                                            // createRequestResponse with the receiver as the
                                            // contact. The chat always opens with the other
                                            // party's hash, age and nickname, so a receiver sees
                                            // the requester's details.
                                            boolean incoming = activeRequest.user_receiver.hash.equals(globalApplicationClass.userResponse.userData.hash);
                                            if (incoming)
                                                globalApplicationClass.incoming_request = activeRequest;
                                            else{
                                                globalApplicationClass.createRequestResponse = activeRequest;
                                                globalApplicationClass.selected_want_to_contact_user = activeRequest.user_receiver;
                                            }
                                            startActivity(new Intent(ActivityMap.this, ActivityChat.class)
                                                    .putExtra("hash", incoming ? activeRequest.user_requester.hash : activeRequest.user_receiver.hash)
                                                    .putExtra("age", incoming ? activeRequest.user_requester.age : activeRequest.user_receiver.age)
                                                    .putExtra("nickname", incoming ? activeRequest.user_requester.nickname : activeRequest.user_receiver.nickname)
                                                    .putExtra("request_id", activeRequest.id));
                                        }
                                    }
                                }
                            };

                            // BackgroundWorker is given the fetch and then the follow-up that
                            // reads activeRequest.
                            new BackgroundWorker(GetRequest,
                                    openRequest,
                                    ActivityMap.this);
                        }
                        break;
                    case 9:
                        startActivity(new Intent(ActivityMap.this, ActivityAllPicks.class));
                        break;
                    case 10:
                        // Ordering a drink needs a current place, whose id is passed to the order
                        // screen.
                        if (globalApplicationClass.userResponse.userData.current_place == null)
                            Tools.Toast(ActivityMap.this, getString(R.string.toast_not_logged_into_place_to_order_drink));
                        else
                            startActivity(new Intent(ActivityMap.this, ActivityOrderDrink.class).putExtra("place_id", globalApplicationClass.userResponse.userData.current_place.id));
                        break;
                    case 11:
                        // Only owners of a place reach the waiters screen; for everyone else the
                        // entry does nothing.
                        if (globalApplicationClass.placeIsOwner)
                            startActivity(new Intent(ActivityMap.this, ActivityWaiters.class));
                        break;
                    case 13:
                        // About
                        startActivity(new Intent(ActivityMap.this, ActivityWebView.class).putExtra("view_data", 1));
                        break;
                    case 14:
                        // FAQ
                        startActivity(new Intent(ActivityMap.this, ActivityWebView.class).putExtra("view_data", 2));
                        break;
                    case 15:
                        // Support
                        Uri link = Uri.parse(getString(R.string.dip_support_url));
                        Intent openLink = new Intent(Intent.ACTION_VIEW, link);
                        startActivity(openLink);
                        menuController.CloseDrawer(true);
                        break;
                    case 16:
                        // Privacy Policy
                        startActivity(new Intent(ActivityMap.this, ActivityWebView.class).putExtra("view_data", 4));
                        break;
                    case 17:
                        // Terms And Conditions
                        startActivity(new Intent(ActivityMap.this, ActivityWebView.class).putExtra("view_data", 3));
                        break;
                    case 18:
                        // Watch explanatory video
                        startActivity(new Intent(ActivityMap.this, ActivityVideoPlayer.class));
                        menuController.CloseDrawer(true);
                        break;
                    case 19:
                        // Logging out first asks for confirmation; only the yes action runs the
                        // server call.
                        String title = getString(R.string.dialog_logout_title);
                        String message = getString(R.string.dialog_logout_message);
                        Runnable runLogOutUser = new Runnable() {
                            @Override
                            public void run() {
                                Runnable logOutUser = new Runnable() {
                                    @Override
                                    public void run() {
                                        // Runs in the background, removing the user from their
                                        // place with their hash and the api token.
                                        logOutUserResponse = globalApplicationClass.api.RemoveUserFromPlace(globalApplicationClass.userResponse.userData.hash, globalApplicationClass.api_token);
                                    }
                                };

                                Runnable afterLogOut = new Runnable() {
                                    @Override
                                    public void run() {
                                        // An error keeps the user signed in and shows the server's
                                        // message.
                                        if (logOutUserResponse.error)
                                            Tools.Toast(ActivityMap.this, logOutUserResponse.message);
                                        else {
                                            // Clearing userResponse also stops the polling loop,
                                            // whose condition checks it on each pass, before the
                                            // saved user data is wiped and the login screen opens.
                                            globalApplicationClass.userResponse = null;
                                            globalApplicationClass.localStorage.SaveUserData(null);
                                            startActivity(new Intent(ActivityMap.this, ActivityLoginRegister.class));
                                            finish();
                                        }
                                    }
                                };
                                new BackgroundWorker(logOutUser, afterLogOut, ActivityMap.this);
                            }
                        };
                        // No action is given for the no button, so declining just closes the
                        // dialog.
                        new DialogYesNo(ActivityMap.this, title, message, runLogOutUser, null, false);
                        break;
                }
            }
        });

        mapImgMyLocationStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SetMyLocation();
            }
        });

        imgMenuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The same button opens a closed drawer and closes an open one.
                if (!menuController.IsDrawerOpen()) menuController.OpenDrawer();
                else menuController.CloseDrawer(true);
            }
        });

        // The map is delivered once it is ready; until then googleMap stays null and the polling
        // thread skips its work.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap _googleMap) {
                googleMap = _googleMap;

                // The built-in location button is off; mapImgMyLocationStart calls SetMyLocation
                // instead.
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.setBuildingsEnabled(true);
                googleMap.setIndoorEnabled(true);
                // setMyLocationEnabled throws SecurityException when location permission is
                // missing; catching it lets the map load without the location dot.
                try { googleMap.setMyLocationEnabled(true); }catch (SecurityException ex) { }

                googleMap.getUiSettings().setCompassEnabled(false);
                googleMap.getUiSettings().setRotateGesturesEnabled(false);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                googleMap.getUiSettings().setTiltGesturesEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setMapToolbarEnabled(false);

                // Applies the silver style JSON stored as a raw resource.
                googleMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(ActivityMap.this, R.raw.googlemap_silver));
                // The details panel is built only here, so it is null until the map is ready;
                // onBackPressed builds one itself if it is still null.
                objectDetails = new ObjectDetails(ActivityMap.this);
                googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Markers are matched by exact latitude and longitude, and the first
                        // CustomMarker at those coordinates wins, so of two places at the same
                        // spot only the first is shown. Returning true consumes the click, so the
                        // map neither opens its info window nor moves the camera.
                        for (CustomMarker mrk : markers)
                            if ((mrk.marker.getPosition().latitude == marker.getPosition().latitude)
                                    &&
                                    (mrk.marker.getPosition().longitude == marker.getPosition().longitude)){
                                objectDetails.Show(mrk.place, globalApplicationClass.gpsListener.getLastKnownLocation());
                                break;
                            }
                        return true;
                    }
                });
                googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // A tap on empty map closes an open details panel.
                        if (objectDetails.IsVisible()) objectDetails.Hide();
                    }
                });
                googleMap.setOnCameraMoveListener(new GoogleMap.OnCameraMoveListener() {
                    @Override
                    public void onCameraMove() {
                        // Tracked on every move so the next places request carries the current
                        // zoom level.
                        current_map_zoom = googleMap.getCameraPosition().zoom;
                    }
                });
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                    @Override
                    public void onCameraIdle() {
                        // Written only on idle, so a drag in progress does not trigger fetches;
                        // each idle gives a new LatLng object and thus a change for the polling
                        // thread.
                        if (googleMap != null)
                            current_map_location = googleMap.getCameraPosition().target;
                    }
                });

                globalApplicationClass.gpsListener.setOnGpsPosition(new GPSListener.OnGpsPosition() {
                    @Override
                    public void onGpsPosition(Location _location) {
                        // Only the first fix is acted on; later fixes reach this callback and are
                        // ignored here.
                        if (boot) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(_location.getLatitude(), _location.getLongitude()), 17));
                            boot = false;
                            // The city calls block, so they run on their own thread; the fix is
                            // held in a final field for it.
                            Thread t = new Thread(new Runnable() {
                                final Location location = _location;

                                @Override
                                public void run() {
                                    try {
                                        // On success the returned city is stored as the user's
                                        // lastCityId, the city list is refetched and the filter
                                        // dialog's city choices rebuilt. Any exception, such as a
                                        // missing user, leaves all of this unchanged.
                                        final Classes.CityResponse response = globalApplicationClass.api.SetCurrentCity(globalApplicationClass.userResponse.userData.hash, location.getLatitude(), location.getLongitude(), globalApplicationClass.api_token);
                                        if (!response.response.error) {
                                            globalApplicationClass.userResponse.userData.lastCityId = new Classes.LastCityId();
                                            globalApplicationClass.userResponse.userData.lastCityId.id = response.city.id;
                                            globalApplicationClass.userResponse.userData.lastCityId.city_name = response.city.city_name;
                                            globalApplicationClass.userResponse.userData.lastCityId.lat = response.city.lat;
                                            globalApplicationClass.userResponse.userData.lastCityId.lng = response.city.lng;
                                            globalApplicationClass.getCitiesResponse = globalApplicationClass.api.GetCities(globalApplicationClass.userResponse.userData.hash, globalApplicationClass.api_token);
                                            if (!globalApplicationClass.getCitiesResponse.response.error) {
                                                dialogFilterMap.PopulateCities();
                                            }
                                        }
                                    } catch (Exception e) { }
                                }
                            });
                            t.start();
                        }
                    }
                });
                // Connect comes after setOnGpsPosition, so the handler is in place before the
                // listener starts.
                globalApplicationClass.gpsListener.Connect();
            }
        });
        btnFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Filter changes take effect when the polling thread next fetches, since it reads
                // the dialog's values on each request.
                dialogFilterMap.ShowDialog();
            }
        });

        // This polling loop runs once a second for as long as userResponse is non-null and this
        // activity is not destroyed. Setting it to null on logout, or destroying the activity, ends
        // the loop. It only queries places when the camera target object differs from the last
        // checked one. This is a reference comparison, so every idle callback with a new LatLng
        // counts as a change.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (globalApplicationClass.userResponse != null && !isDestroyed()) {

                    if (googleMap != null)
                        if (current_map_location != last_checked_location) {
                            // Captured once so the request and the later last_checked_location
                            // update use the same reference, even if the camera idles again in
                            // between.
                            final LatLng checked_location = current_map_location;
                            // A user without an app type gets option 1, the same default ShowUser
                            // applies.
                            if (globalApplicationClass.userResponse.userData.app_type == null) {
                                globalApplicationClass.userResponse.userData.app_type = new Classes.ValuePair();
                                globalApplicationClass.userResponse.userData.app_type.option = 1;
                            }
                            // Blocking call on this thread, sending the camera target, user hash,
                            // app type, category and music filters, zoom, favourites and green
                            // place flags, and token.
                            placesResponse = globalApplicationClass.api.GetPlaces(checked_location.latitude, checked_location.longitude,
                                    globalApplicationClass.userResponse.userData.hash,
                                    globalApplicationClass.userResponse.userData.app_type.option,
                                    dialogFilterMap.GetCategoriesFilter(),
                                    dialogFilterMap.GetMusicFilter(),
                                    current_map_zoom,
                                    dialogFilterMap.filterFavorites,
                                    dialogFilterMap.show_green_places,
                                    globalApplicationClass.api_token);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!placesResponse.response.error) {
                                        // last_checked_location is only advanced after a response
                                        // without error. A failed fetch leaves the two references
                                        // different, so the next one-second pass asks again for
                                        // the same spot. It is the position that was fetched, so
                                        // a camera moved since then is fetched on the next pass.
                                        last_checked_location = checked_location;
                                        // clear removes every marker from the map, and the list is
                                        // emptied with it, so both are rebuilt together from this
                                        // response.
                                        googleMap.clear();
                                        markers.clear();
                                        if (placesResponse != null)
                                            if (placesResponse.response != null)
                                                if (!placesResponse.response.error) {
                                                    // Each place becomes a marker carrying its category
                                                    // option, open state and count, styled for the
                                                    // user's app type.
                                                    for (Classes.Place place : placesResponse.places)
                                                        markers.add(new CustomMarker(ActivityMap.this, googleMap, place.id, place.place_category.option, new LatLng(place.lat, place.lng), place, globalApplicationClass.userResponse.userData.app_type.option, place.is_opened, place.count));

                                                    // When the server reports the user logged out of
                                                    // their place, current_place is cleared, so
                                                    // place-bound menu entries fall back to their
                                                    // toasts, and any open details panel is hidden.
                                                    if (placesResponse.user_logged_out){
                                                        globalApplicationClass.userResponse.userData.current_place = null;
                                                        if (objectDetails != null)
                                                            if (objectDetails.IsVisible())
                                                                objectDetails.Hide();
                                                    }
                                                }
                                    }
                                }
                            });
                        }

                    try {
                        // One second between passes; a pass that skips fetching still waits the
                        // full second.
                        Thread.sleep(1 * 1000);
                    } catch (Exception ex) {
                        Log.e("dip-api", ex.getMessage());
                    }
                }
            }
        });
        t.start();

        // registerPush comes first so later broadcasts reach handlePush; the launch intent is then
        // handled in case the app was opened from a notification.
        registerPush();
        handlePush(getIntent());

        // Asks for notification permission, by its string name, whenever it is not yet granted.
        if (checkSelfPermission("android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
            requestPermissions(new String[]{"android.permission.POST_NOTIFICATIONS"}, 1234);
    }

    /**
     * Set by handlePush and read by its delayed runnable 500 ms later, so a second push within
     * that window replaces the first payload before it is acted on.
     */
    private JSONObject pushData;

    /**
     * Called with the launch intent, with each onNewIntent and with each PUSH_MESSAGE broadcast.
     * It runs _reload first, then parses only intents that carry both body and activity extras,
     * and after a delay the activity value picks a dialog or screen.
     */
    private void handlePush(Intent _intent){
        final Intent intent = _intent;
        _reload();
        if (intent.getStringExtra("body") != null && intent.getStringExtra("activity") != null) {
            try {
                pushData = new JSONObject();
                // JSONObject.put with a null value removes the key, so a missing extra leaves no
                // entry and a later getString on it throws, which the outer catch swallows.
                pushData.put("activity", intent.getStringExtra("activity"));
                pushData.put("user_request_id", intent.getStringExtra("user_request_id"));
                pushData.put("user_request_hash", intent.getStringExtra("user_request_hash"));
                pushData.put("user_request_tags", intent.getStringExtra("user_request_tags"));
                pushData.put("user_request_nickname", intent.getStringExtra("user_request_nickname"));
                pushData.put("user_request_age", intent.getStringExtra("user_request_age"));
                pushData.put("click", intent.getBooleanExtra("click", false));

                // An intent carrying google.message_id counts as a click even when no click extra
                // was set.
                if (intent.getStringExtra("google.message_id") != null)
                    pushData.put("click", true);

                // Handling waits 500 ms; place pushes wait another 1500 ms, about 2 seconds in
                // total before their dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (pushData != null) {
                            try {
                                if (pushData.has("activity"))
                                    if (pushData.getString("activity").equals("place_push")) { // Place PUSH
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try{
                                                    // The dialog shows the push body; its OK action
                                                    // parses the place JSON extra and opens it in the
                                                    // details panel, dropping any parse or display
                                                    // failure.
                                                    new DialogOK(ActivityMap.this, intent.getStringExtra("body"), new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            try {
                                                                objectDetails.Show(new Classes.Place().ParseJSON(new JSONObject(intent.getStringExtra("place"))), globalApplicationClass.gpsListener.getLastKnownLocation());
                                                            }catch (Exception e){ }
                                                        }
                                                    }, true);
                                                }catch (Exception e){
                                                    // When the dialog cannot be shown, all of
                                                    // TempService's notifications are cancelled instead.
                                                    if (tempService != null)
                                                        if (tempService.notificationManager != null)
                                                            tempService.notificationManager.cancelAll();
                                                }
                                            }
                                        }, 1500);
                                    }
                                if (pushData.has("activity"))
                                    if (pushData.getString("activity").equals("event_push"))
                                        new DialogOK(ActivityMap.this, intent.getStringExtra("body"), new Runnable() {
                                            @Override
                                            public void run() {
                                                startActivity(new Intent(ActivityMap.this, ActivityEvents.class).putExtra("event_id", Integer.parseInt(intent.getStringExtra("event_id"))));
                                            }
                                        }, false);
                                // A buddy request opens the drinking buddies screen on view 3,
                                // only when the push was clicked.
                                if (pushData.has("activity"))
                                    if (pushData.getString("activity").equals("incoming_buddy_request"))
                                        if (pushData.getBoolean("click"))
                                            startActivity(new Intent(ActivityMap.this, ActivityDrinkingBuddies.class).putExtra("buddy_view", 3));
                                // A buddy chat push opens the chat with the sender's hash, age and
                                // nickname from the payload, again only when clicked.
                                if (pushData.has("activity"))
                                    if (pushData.getString("activity").equals("incoming_drinking_buddy_chat")){
                                        if (pushData.has("click"))
                                            if (pushData.getBoolean("click")){
                                                Intent chatIntent = new Intent(ActivityMap.this, ActivityChat.class);
                                                chatIntent.putExtra("hash", pushData.getString("user_request_hash"))
                                                        .putExtra("age", pushData.getString("user_request_age"))
                                                        .putExtra("nickname", pushData.getString("user_request_nickname"));
                                                startActivity(chatIntent);
                                            }
                                    }
                            } catch (Exception e) { }
                        }
                    }
                }, 500);
            } catch (Exception ex) { }
        }
    }

    /**
     * Registered in registerPush and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver;

    /**
     * Hooks this activity up to in-app push broadcasts, then asks Firebase for the device token
     * and uploads it for the user. When no user is in memory, one is rebuilt from local storage
     * first.
     */
    private void registerPush() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handlePush(intent);
            }
        };

        // Listens only for the PUSH_MESSAGE action; onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, new IntentFilter("PUSH_MESSAGE"));
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
            @Override
            public void onComplete(Task<String> task) {
                if (!task.isSuccessful()){
                    // A failed token fetch is only logged; the upload is skipped.
                    Log.e("PUSH", task.getException().getMessage());
                } else {
                    // With no user in memory, userData is parsed from stored JSON. A parse failure
                    // leaves it null, and the upload thread then skips the call.
                    if (globalApplicationClass.userResponse == null){
                        globalApplicationClass.userResponse = new Classes.CreateUserResponse();
                        try {
                            globalApplicationClass.userResponse.userData = new Classes.UserData().ParseJSON(new JSONObject(globalApplicationClass.localStorage.getUserData()));
                        }catch (Exception ex){}
                        ShowUser();
                    }
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The token is sent only when the app object, user data and api are
                            // all present.
                            if (globalApplicationClass != null && globalApplicationClass.userResponse.userData != null && globalApplicationClass.api != null) {
                                String PUSH_TOKEN = task.getResult();
                                globalApplicationClass.api.UpdatePushHash(globalApplicationClass.userResponse.userData.hash, PUSH_TOKEN, globalApplicationClass.api_token);
                                Log.e("PUSH", "Push token updated");
                            }
                        }
                    });
                    t.start();
                }
            }
        });
    }

    /**
     * After this isDestroyed returns true, which ends the polling loop on its next check.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        globalApplicationClass.gpsListener.UnRegisterGpsProvider();
    }

    @Override
    public void onPause() {
        super.onPause();
        activity_in_front = false;
        // GPS updates stop while the screen is hidden; _reload registers them again on resume.
        globalApplicationClass.gpsListener.UnRegisterGpsProvider();
    }

    @Override
    public void onResume() {
        super.onResume();
        // All resume work, including GPS registration, is in _reload so handlePush can run the
        // same steps.
        _reload();
    }

    /**
     * Rebinds shared state to this activity: GPS registration, a TempService bound to this
     * activity and a fresh user header. It runs on every resume and before every push.
     */
    private void _reload(){
        activity_in_front = true;

        // When the app field is null it is fetched and initialised, and the user is rebuilt from
        // saved JSON; any failure in that rebuild is swallowed.
        if (globalApplicationClass == null) {
            globalApplicationClass = (GlobalAppClass) getApplication();
            globalApplicationClass.Init(this);

            try {
                if (globalApplicationClass.userResponse == null)
                    globalApplicationClass.userResponse = new Classes.CreateUserResponse();

                if (globalApplicationClass.userResponse.userData == null)
                    globalApplicationClass.userResponse.userData = new Classes.UserData().ParseJSON(new JSONObject(globalApplicationClass.localStorage.getUserData()));

                ShowUser();
                dialogUpdateMode.ShowUpdateDialog(globalApplicationClass.userResponse.userData.app_type.option);
            } catch (Exception ex) { }
        }

        // Pairs with the unregister in onPause.
        globalApplicationClass.gpsListener.RegisterGPSProvider();
        if (tempService == null)
            tempService = new TempService(this);
        // Even an existing TempService is pointed back at this activity.
        tempService.setActivity(ActivityMap.this);

        ShowUser();
    }

    @Override
    public void onNewIntent(final Intent intent){
        super.onNewIntent(intent);
        handlePush(intent);
    }

    @Override
    public void onBackPressed() {
        // The panel may still be null when back is pressed before the map is ready.
        if (objectDetails == null)
            objectDetails = new ObjectDetails(this);
        // Back is handled in order: a pending return to events, which is cleared first so it fires
        // once; an open details panel; an open drawer; then an exit confirmation.
        if (globalApplicationClass.back_to_event){
            globalApplicationClass.back_to_event = false;
            startActivityForResult(new Intent(this, ActivityEvents.class), getResources().getInteger(R.integer.map_to_event_request));
        }
        else if (objectDetails.IsVisible()) objectDetails.Hide();
        else if (menuController.IsDrawerOpen()) { menuController.CloseDrawer(true); }
        else {
            // Only the yes action finishes the activity; declining keeps the map open.
            new DialogYesNo(this, getString(R.string.dialog_exit_app_title), getString(R.string.dialog_exit_app_message), new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, null, true);
        }
    }

    /**
     * Zooms to 16 on the last known fix; with no fix or no map yet it only logs.
     */
    public void SetMyLocation() {
        Location location = globalApplicationClass.gpsListener.getLastKnownLocation();
        if (location != null && googleMap != null)
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), 16));
        else
            Log.e("DIP", "Location is NULL !");
    }

    /**
     * Refreshes the drawer header, the profile banner, the avatar and the app type labels from the
     * in-memory user; without a user or user data it does nothing.
     */
    public void ShowUser() {
        if (globalApplicationClass.userResponse != null) {
            if (globalApplicationClass.userResponse.userData != null) {

                menuController.SetProgress(globalApplicationClass.userResponse.userData.profile_percentage);
                menuController.SetUser(globalApplicationClass.userResponse.userData.nickname, "");

                // Example: a profile at 40 percent with option 2 shows the banner; at 40 percent
                // with option 1, or with no app type, the banner is hidden, as it is at 50 percent
                // or more.
                if (globalApplicationClass.userResponse.userData.profile_percentage < 50 && globalApplicationClass.userResponse.userData.app_type != null)
                    if (globalApplicationClass.userResponse.userData.app_type.option == 2) {
                        tvNotification.setVisibility(View.VISIBLE);
                        tvNotification.setText(getString(R.string.notification_please_fill_your_information));
                    } else
                        tvNotification.setVisibility(View.GONE);
                else
                    tvNotification.setVisibility(View.GONE);

                // Avatar -1 means a personal photo: a saved local copy is shown if there is one,
                // otherwise a non-empty photo URL is downloaded.
                if (globalApplicationClass.userResponse.userData.avatar == -1) {
                    if (Tools.UserPhotoExists(this)) {
                        RoundedImageView imgSideMenuImage = (RoundedImageView) findViewById(R.id.sideMenuImage);
                        imgSideMenuImage.setImageBitmap(Tools.GetUserBitmap(Tools.getUserPhotoFilePath(ActivityMap.this)));
                    }
                    else
                        if (globalApplicationClass.userResponse.userData.user_photo != null) {
                            if (!globalApplicationClass.userResponse.userData.user_photo.equals("")) {
                                // Downloads and saves the photo off the UI thread, then loads the
                                // saved file into the view on the UI thread.
                                Thread t = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Tools.SaveUserPhotoToFile(Tools.getBitmapFromURL(globalApplicationClass.userResponse.userData.user_photo), ActivityMap.this);
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                RoundedImageView imgSideMenuImage = (RoundedImageView) findViewById(R.id.sideMenuImage);
                                                imgSideMenuImage.setImageBitmap(Tools.GetUserBitmap(Tools.getUserPhotoFilePath(ActivityMap.this)));
                                            }
                                        });
                                    }
                                });
                                t.start();
                            }
                        }
                    // Tapping the image opens the full photo when the user has a non-empty photo
                    // URL.
                    findViewById(R.id.sideMenuImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!globalApplicationClass.userResponse.userData.user_photo.equals(""))
                                new DialogImage(ActivityMap.this, globalApplicationClass.userResponse.userData.user_photo);
                        }
                    });
                } else {
                    // Choosing a built-in avatar deletes the saved photo, so switching back to a
                    // personal photo downloads it again.
                    Tools.DeleteUserPhoto(this);
                    ImageView imgSideMenuImage = (ImageView) findViewById(R.id.sideMenuImage);
                    imgSideMenuImage.setImageResource(Tools.GetEvatarById(globalApplicationClass.userResponse.userData.avatar));
                }

                // A missing app type defaults to option 1 so the labels below always have an
                // option to show.
                if (globalApplicationClass.userResponse.userData.app_type == null) {
                    globalApplicationClass.userResponse.userData.app_type = new Classes.ValuePair();
                    globalApplicationClass.userResponse.userData.app_type.option = 1;
                }

                dialogUpdateMode.setMenuAppTypeLabels(globalApplicationClass.userResponse.userData.app_type.option);
            }
        }
    }
}
