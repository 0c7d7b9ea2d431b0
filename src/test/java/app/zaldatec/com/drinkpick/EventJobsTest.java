/*
 * Robolectric tests that drive the events screen the way a user would: reaching it from the map's
 * side menu, filtering by city, music and dates, reading an event's details, checking in and out,
 * sharing, and jumping to the place on the map. Each test logs in and fills the app-wide codebook
 * and city responses through user() before opening ActivityEvents, then waits for the list adapter
 * because the events load asynchronously. Rows are built straight from the adapter and tapped with
 * performItemClick, and the clock is advanced so panels and dialogs can finish appearing. Expected
 * counts and names come from the seeded test server.
 */
package app.zaldatec.com.drinkpick;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class EventJobsTest extends AppTestBase {

    /** Marko logged in, with the codebook the splash loads and the cities the map loads. */
    private void user() {
        login("marko@example.com", "owner123");
        // Both responses are stored on the app object, where the screens read them; they must
        // follow login, which supplies the user hash and token used on the next line.
        app.keyValuesResponse = app.api.GetKeyValues(app);
        app.getCitiesResponse = app.api.GetCities(app.userResponse.userData.hash, app.api_token);
    }

    private ActivityEvents events(Intent intent) {
        ActivityEvents a = open(ActivityEvents.class, intent);
        // Until the events arrive the adapter is null, so any row assertion made earlier would
        // fail.
        await(() -> list(a).getAdapter() != null);
        return a;
    }

    private ActivityEvents events() {
        user();
        // An intent without an event_id extra opens the plain list, unlike the event_id test,
        // which opens straight into details.
        return events(new Intent(app, ActivityEvents.class));
    }

    private static ListView list(ActivityEvents a) {
        return a.findViewById(R.id.lvEvents);
    }

    private static View row(ActivityEvents a, int position) {
        // A null recycled view makes the adapter inflate a fresh row for the position, so rows can
        // be read whether or not the ListView has laid them out.
        return list(a).getAdapter().getView(position, null, list(a));
    }

    /** Taps a row and lets the details panel slide in. */
    private void tap(ActivityEvents a, int position) {
        list(a).performItemClick(row(a, position), position, position);
        advance(1500);
    }

    private ActivityMap map() {
        user();
        ActivityMap map = open(ActivityMap.class);
        await(() -> map.googleMap != null);
        return map;
    }

    /** Side menu → Events, as the map starts it (for a result). */
    private Intent menuEvents(ActivityMap map) {
        // Menu position 1 is the Events entry; next(map) hands back the intent the map started,
        // which the caller then opens itself.
        map.lvMenuItems.performItemClick(map.lvMenuItems.getAdapter().getView(1, null, map.lvMenuItems), 1, 1);
        return next(map);
    }

    /**
     * Shifts today by the given number of days; day(1, "ddMMyyyy") gives tomorrow as the eight
     * bare digits a user types, day(1, "dd.MM.yyyy") the dotted form the field should show
     * afterwards.
     */
    private static String day(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat(pattern).format(c.getTime());
    }

    /** Types digits one by one at the cursor, as a keyboard does. */
    private static void type(EditText et, String digits) {
        // One character at a time at the cursor lets the field's formatting react to each
        // keystroke; the filter test relies on this to see eight typed digits come out with dots
        // added.
        for (char c : digits.toCharArray()) et.getText().insert(et.getSelectionStart(), String.valueOf(c));
    }

    private static void enter(EditText et) {
        // Only key-down is sent; the filter test shows that Enter in the from field fills an empty
        // to field with the date seven days later.
        et.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    private Dialog filter(ActivityEvents a) {
        a.findViewById(R.id.imgSearch).performClick();
        // The short advance lets the dialog show before it is fetched as the latest dialog.
        advance(100);
        return ShadowDialog.getLatestDialog();
    }

    private void apply(Dialog d) {
        d.findViewById(R.id.mapFilterApply).performClick();
    }

    // Job 1
    @Test
    public void sideMenuEventsListsTheCitysEventsWithPlaceDateTimeAndImage() {
        ActivityMap map = map();
        Intent intent = menuEvents(map);
        assertEquals(ActivityEvents.class.getName(), intent.getComponent().getClassName());
        ActivityEvents a = events(intent);

        // Four seeded events belong to the user's city; row 0 is today's event and row 3 the last.
        assertEquals(4, list(a).getAdapter().getCount());
        View first = row(a, 0);
        assertEquals("Lantern Bar", text(first, R.id.tvObjectName));
        assertEquals("Acoustic Night", text(first, R.id.tvEventName));
        assertEquals(day(0, "dd.MM.yyyy"), text(first, R.id.tvEventDate));
        assertEquals("21:00", text(first, R.id.tvEventTime));
        ImageView image = first.findViewById(R.id.eventItemImage);
        // The row image loads asynchronously, so the test waits until the view holds a bitmap.
        await(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals("Rock Revival", text(row(a, 3), R.id.tvEventName));
    }

    // Job 2
    @Test
    public void filterByCityMusicAndDatesReloadsTheList() {
        ActivityEvents a = events();
        Dialog d = filter(a);
        d.findViewById(R.id.mapFilterMusicType).performClick();
        AlertDialog music = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pop", music.getListView().getAdapter().getItem(0));
        // Item 5 is the choice the reopened filter later shows as "Live music"; the positive
        // button commits it.
        shadowOf(music).clickOnItem(5);
        music.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        advance(100);

        EditText from = d.findViewById(R.id.etFromDate), to = d.findViewById(R.id.etToDate);
        type(from, day(1, "ddMMyyyy"));
        assertEquals(day(1, "dd.MM.yyyy"), from.getText().toString());
        enter(from);
        // day(8) is the typed from date, day(1), plus seven days.
        assertEquals(day(8, "dd.MM.yyyy"), to.getText().toString());
        apply(d);
        await(() -> list(a).getAdapter().getCount() == 1);
        assertEquals("Rock Revival", text(row(a, 0), R.id.tvEventName));
        assertFalse(d.isShowing());

        // The next showing keeps the dates and the music; a city chosen there applies too.
        Dialog again = filter(a);
        assertEquals(day(1, "dd.MM.yyyy"), ((EditText) again.findViewById(R.id.etFromDate)).getText().toString());
        assertEquals("Live music", ((Spinner) again.findViewById(R.id.mapFilterMusicType)).getSelectedItem());
        Spinner cities = again.findViewById(R.id.mapFilterCities);
        cities.setSelection(1);
        advance(100);
        assertEquals("Split", cities.getSelectedItem());
        // Waiting for a new adapter rather than a count makes sure the assertions read the
        // reloaded list.
        Object before = list(a).getAdapter();
        apply(again);
        await(() -> list(a).getAdapter() != before);
        assertEquals(0, list(a).getAdapter().getCount());
        assertEquals("Split", ((Spinner) filter(a).findViewById(R.id.mapFilterCities)).getSelectedItem());
        // City position 1 carries id 2, and the choice survives reopening the filter.
        assertEquals(2, a.city_id);
    }

    @Test
    public void panelFilterKeepsTheChosenCityAndGivesTheChosenMusic() {
        ActivityEvents a = events();
        // The filter panel is built directly on the activity, so its spinners can be set from
        // code.
        ActivityEventsFilter f = new ActivityEventsFilter(a);
        f.ShowFilter();
        advance(100);
        f.spinnerCities.setSelection(1);
        advance(100);
        // Choosing a city writes city_id at once, before any apply, and a second ShowFilter keeps
        // both choice and id.
        assertEquals(2, a.city_id);
        f.ShowFilter();
        advance(100);
        assertEquals("Split", f.spinnerCities.getSelectedItem());
        assertEquals(2, a.city_id);
        f.spinnerMusicType.setSelectionArray(Arrays.asList(3, 4)); // Jazz, Hip hop
        // The music ids returned are one above the chosen spinner positions: positions 3 and 4
        // give 4 and 5.
        assertEquals(Arrays.asList(4, 5), f.GetMusicFilter());
    }

    @Test
    public void filterRejectsUnfinishedAndPastDatesAndKeepsAFilledToDate() {
        ActivityEvents a = events();
        Dialog d = filter(a);
        EditText from = d.findViewById(R.id.etFromDate), to = d.findViewById(R.id.etToDate);

        // Four digits leave the from date unfinished, so apply refuses with date_invalid although
        // the to date is complete.
        type(from, "1203");
        type(to, day(3, "ddMMyyyy"));
        apply(d);
        assertEquals(app.getString(R.string.date_invalid), toast());

        from.setText("");
        type(from, "01012020");
        // Enter leaves a to date that is already filled unchanged.
        enter(from);
        assertEquals(day(3, "dd.MM.yyyy"), to.getText().toString());
        apply(d);
        assertEquals(app.getString(R.string.date_in_past), toast());
        assertTrue(d.isShowing());
        // A past from date keeps the dialog open and stores nothing, so from_date stays empty.
        assertEquals("", a.dialogFilterEvents.from_date);

        from.setText("");
        type(from, day(0, "ddMMyyyy"));
        apply(d);
        // Today counts as not past: the dialog closes and the dotted date becomes from_date.
        assertFalse(d.isShowing());
        assertEquals(day(0, "dd.MM.yyyy"), a.dialogFilterEvents.from_date);
    }

    // Job 3
    @Test
    public void tappedRowShowsTheEventsDetails() {
        ActivityEvents a = events();
        tap(a, 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.layoutObjectDetailsWrapper).getVisibility());
        assertEquals("Blue Note", text(a.getWindow().getDecorView(), R.id.tvEventDetailsObjectName));
        assertEquals("Jazz Jam", text(a.getWindow().getDecorView(), R.id.evEventDetailsEventName));
        assertEquals("20:00", text(a.getWindow().getDecorView(), R.id.tvEventDetailsTime));
        // The fee field holds two values separated by a CRLF line break.
        assertEquals("5\r\n37.67 kn", text(a.getWindow().getDecorView(), R.id.tvEventDetailsEntryFee));
        assertEquals(app.getString(R.string.btn_click_to_checkin), text(a.getWindow().getDecorView(), R.id.btnEventClickToCheckIn));
        ImageView image = a.findViewById(R.id.eventDetailsImage);
        await(() -> image.getDrawable() instanceof BitmapDrawable);

        TextView description = a.findViewById(R.id.tvEventDetailsEventDescription);
        assertEquals("Open jam session.\nSign up: https://bluenote.example.com/jam", description.getText().toString());
        // The plain address in the description is a link.
        assertEquals("https://bluenote.example.com/jam", description.getUrls()[0].getURL());
        description.performClick();
        // Clicking the linked text starts an ACTION_VIEW intent carrying the address.
        Intent link = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://bluenote.example.com/jam", link.getDataString());
    }

    @Test
    public void openedWithAnEventIdShowsItAndBackClosesWhileBackFromARowOnlyHides() {
        user();
        // The event_id extra makes the screen open that event's details itself, so the test waits
        // for its name instead of tapping.
        ActivityEvents outside = events(new Intent(app, ActivityEvents.class).putExtra("event_id", 4));
        await(() -> "Rock Revival".equals(text(outside.getWindow().getDecorView(), R.id.evEventDetailsEventName)));
        advance(1500);
        assertEquals("Rock Cellar", text(outside.getWindow().getDecorView(), R.id.tvEventDetailsObjectName));
        outside.onBackPressed();
        // Details opened from an extra have no list to return to, so back finishes the activity.
        assertTrue(outside.isFinishing());

        ActivityEvents a = events(new Intent(app, ActivityEvents.class));
        tap(a, 0);
        a.onBackPressed();
        advance(1000);
        // After a row tap, back only hides the panel and keeps the screen.
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.findViewById(R.id.layoutObjectDetailsWrapper).getVisibility());
        // A tap while the panel shows only hides it.
        tap(a, 1);
        // A row tap while the panel shows hides it instead of switching to row 2, so the next back
        // closes the screen.
        list(a).performItemClick(row(a, 2), 2, 2);
        advance(1000);
        assertEquals(View.GONE, a.findViewById(R.id.layoutObjectDetailsWrapper).getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());
    }

    // Job 4
    @Test
    public void checkInAndOutOfTodaysEventIsKeptByTheServer() {
        ActivityEvents a = events();
        // Row 0 is today's event, the one the server lets the user check into.
        tap(a, 0);
        TextView button = a.findViewById(R.id.btnEventClickToCheckIn), fee = a.findViewById(R.id.tvEventDetailsEntryFee);
        button.performClick();
        // The label changes on the server's reply, so the test waits; the fee text turns red while
        // checked in.
        await(() -> button.getText().toString().equals(app.getString(R.string.btn_click_to_checkout)));
        assertEquals(app.getColor(R.color.red), fee.getCurrentTextColor());
        assertEquals("You are checked in to Acoustic Night", toast());

        // A new screen reads the check-in back from the server.
        ActivityEvents again = events(new Intent(app, ActivityEvents.class));
        // This second screen learns the check-in only from the server, which proves the server
        // stored it.
        tap(again, 0);
        TextView button2 = again.findViewById(R.id.btnEventClickToCheckIn);
        assertEquals(app.getString(R.string.btn_click_to_checkout), button2.getText().toString());
        button2.performClick();
        await(() -> button2.getText().toString().equals(app.getString(R.string.btn_click_to_checkin)));
        // Checking out restores the check-in label and black fee text.
        assertEquals(app.getColor(R.color.text_black), ((TextView) again.findViewById(R.id.tvEventDetailsEntryFee)).getCurrentTextColor());
    }

    @Test
    public void checkInBeforeTheEventsDayIsRefusedAndTheLabelStays() {
        ActivityEvents a = events();
        // Row 1 lies on a later day, so the refusal arrives as a toast and the label keeps its
        // check-in text.
        tap(a, 1);
        TextView button = a.findViewById(R.id.btnEventClickToCheckIn);
        button.performClick();
        await(() -> "Check-in opens on the day of the event".equals(toast()));
        assertEquals(app.getString(R.string.btn_click_to_checkin), button.getText().toString());
    }

    // Job 5
    @Test
    public void shareSendsTheEventPlaceAndDate() {
        ActivityEvents a = events();
        tap(a, 0);
        a.findViewById(R.id.btnShare).performClick();
        // Share starts a chooser wrapping an ACTION_SEND intent whose text joins event, place,
        // date and time.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Join me at Acoustic Night in Lantern Bar on " + day(0, "dd.MM.yyyy") + " @ 21:00!", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    // Job 6
    @Test
    public void showOnMapMovesTheCameraOpensThePlaceAndBackReturnsToEvents() {
        ActivityMap map = map();
        // Opening Events from the side menu starts it for a result that the map must later
        // receive.
        Intent request = menuEvents(map);
        ActivityEvents a = events(request);
        tap(a, 1);
        // On the events screen this button finishes it with a result naming the event's place.
        a.findViewById(R.id.detailsImHere).performClick();
        assertTrue(a.isFinishing());
        // The finished screen's result code and intent are handed to the map by hand.
        shadowOf(map).receiveResult(request, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());

        GoogleMap[] g = new GoogleMap[1];
        ((SupportMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mainMap)).getMapAsync(m -> g[0] = m);
        // The camera is read from the fragment's own map, which getMapAsync hands over.
        await(() -> g[0] != null);
        assertEquals(45.8105, g[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(15.9705, g[0].getCameraPosition().target.longitude, 1e-9);
        // The camera lands on row 1's place at zoom 20 and the map opens that place's details;
        // back then starts Events again.
        assertEquals(20f, g[0].getCameraPosition().zoom, 0);
        await(() -> map.objectDetails.IsVisible());
        assertEquals("Bassline Club", text(map.getWindow().getDecorView(), R.id.tvObjectName));

        map.onBackPressed();
        assertEquals(ActivityEvents.class.getName(), next(map).getComponent().getClassName());
    }
}
