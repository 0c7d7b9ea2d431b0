/*
 * Robolectric tests that drive the venue screens (price list, table reservations, drink orders,
 * the waiter screen and taxi companies) through real activities, dialogs and list adapters. Many
 * tests first seed or check server state with direct `app.api` calls. The `map` helper logs in,
 * opens the map, injects a GPS fix and waits for markers; `show` then taps a place's marker to
 * open its details panel. Screens refresh asynchronously, so `reload` runs an action and waits
 * until the list gets a new adapter object. `dialogWith` finds the newest shown dialog holding a
 * given view, which the confirm steps rely on.
 */
package app.zaldatec.com.drinkpick;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.custom.DateTimeInputMask;
import app.zaldatec.com.drinkpick.main_map.CustomMarker;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 13: price list, table reservations, drink orders, the waiter's screen and taxis. */
public class VenueJobsTest extends AppTestBase {
    /**
     * User id passed as the first argument of the direct `app.api` calls that seed reservations
     * and orders or check them afterwards.
     */
    private static final String IVAN = "seedIvan00000003";

    // ---- jobs ----

    @Test
    public void priceListOpensFromTheDetailsPanelGroupedWithBothCurrencies() throws Exception {
        ActivityMap map = map("ivan@example.com", "ivan1234");
        show(map, 4, "Old Oak Pub");
        // Place 4's details panel hides the price list entry, while place 1 below shows it and
        // opens the list.
        assertEquals(View.GONE, map.findViewById(R.id.priceListWrapper).getVisibility());
        show(map, 1, "Lantern Bar");
        map.findViewById(R.id.priceListWrapper).performClick();
        Activity list = follow(map);
        assertTrue(list instanceof ActivityPriceList);
        assertEquals("Lantern Bar", text(list, R.id.titleBarTitle));
        LinearLayout items = list.findViewById(R.id.itemsLayout);
        // Seven children are three group headers followed by their items, four items in all,
        // interleaved in menu order.
        await(() -> items.getChildCount() == 7);
        String[] shown = new String[7];
        for (int i = 0; i < 7; i++) {
            View v = items.getChildAt(i);
            // A child counts as a group header when it holds `priceListGroupName`; otherwise it is
            // an item row and is rendered as "name = price".
            shown[i] = v.findViewById(R.id.priceListGroupName) != null ? text(v, R.id.priceListGroupName)
                    : text(v, R.id.priceListItemName) + " = " + text(v, R.id.priceListItemPrice);
        }
        // Each price is followed by its converted amount in parentheses, and each group's items
        // come right after its header.
        assertEquals("Beer|Lager 0.5 l = 3.5 ( 26.37 kn )|Stout 0.4 l = 4.0 ( 30.14 kn )|Wine|House red 0.2 l = 3.0 ( 22.60 kn )"
                + "|Soft drinks|Lemonade = 2.5 ( 18.84 kn )", String.join("|", shown));
    }

    @Test
    public void reserveATableFromTheDetailsPanelThenCancelIt() throws Exception {
        ActivityMap map = map("ivan@example.com", "ivan1234");
        show(map, 1, "Lantern Bar");
        map.findViewById(R.id.mapDetailsTables).performClick();
        ActivityReserveTable screen = (ActivityReserveTable) follow(map);
        ListView lv = screen.findViewById(R.id.lvTables);
        await(() -> lv.getAdapter() != null);
        // Place 1 has three tables; the third row shows the table name and its capacity line.
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Table 3", text(row(lv, 2), R.id.tvTableName));
        assertEquals("Up to 6 people", text(row(lv, 2), R.id.tvNumberOfPersons));

        row(lv, 0).findViewById(R.id.btnReservation).performClick();
        Dialog dialog = dialogWith(R.id.btnMakeReservation);
        EditText from = dialog.findViewById(R.id.etFromDateTime), to = dialog.findViewById(R.id.etToDateTime);
        // Twelve digits typed one by one become "12.03.2030 20:00": the mask inserts the dots, the
        // space and the colon itself.
        type(from, "120320302000");
        type(to, "120320302330");
        assertEquals("12.03.2030 20:00", from.getText().toString());
        // Making the reservation installs a new adapter once the server replies, which is what
        // `reload` waits for.
        reload(lv, () -> dialog.findViewById(R.id.btnMakeReservation).performClick());
        assertFalse(dialog.isShowing());
        // On success the screen switches to the active reservations tab, marked by a bold tab
        // label.
        assertEquals(Typeface.BOLD, ((TextView) screen.findViewById(R.id.tabActiveReservation)).getTypeface().getStyle());
        View r = row(lv, 0);
        assertEquals("Table 1|Lantern Bar|Reservation time: 12.03.2030 20:00|Reservation end: 12.03.2030 23:30",
                text(r, R.id.tvTableName) + "|" + text(r, R.id.tvPlaceName) + "|" + text(r, R.id.tvReservationFrom) + "|" + text(r, R.id.tvReservationTo));

        // The same button on an active reservation row asks to cancel instead of opening the
        // booking form.
        r.findViewById(R.id.btnReservation).performClick();
        assertEquals("Cancel this table reservation?", text(dialogWith(R.id.tvYes).findViewById(R.id.tvMessage)));
        reload(lv, VenueJobsTest::yes);
        assertEquals(0, lv.getAdapter().getCount());
        // With no reservations left, the empty view text is shown in place of the list.
        assertEquals("You have no active reservations", text(screen, R.id.tvLvEmpty));
    }

    @Test
    public void reservationTheServerRefusesShowsItsMessageAndKeepsTheForm() {
        login("ivan@example.com", "ivan1234");
        // Opens the reservation screen directly for place 2, without going through the map.
        ActivityReserveTable screen = open(ActivityReserveTable.class, new Intent(app, ActivityReserveTable.class).putExtra("place_id", 2));
        ListView lv = screen.findViewById(R.id.lvTables);
        await(() -> lv.getAdapter() != null);
        row(lv, 0).findViewById(R.id.btnReservation).performClick();
        Dialog dialog = dialogWith(R.id.btnMakeReservation);
        EditText from = dialog.findViewById(R.id.etFromDateTime);
        // Only "1203" is typed here, so the start field still holds the placeholders and the
        // submit is rejected with the format message.
        type(from, "1203");
        type(dialog.findViewById(R.id.etToDateTime), "120320301900");
        dialog.findViewById(R.id.btnMakeReservation).performClick();
        await(() -> "Enter the reservation time as dd.mm.yyyy hh:mm".equals(toast()));
        // The keys continue at the cursor, completing "12.03.2030 20:00", which starts after the
        // 19:00 end on the same day.
        type(from, "20302000");
        assertEquals("12.03.2030 20:00", from.getText().toString());
        dialog.findViewById(R.id.btnMakeReservation).performClick();
        await(() -> "The reservation must end after it starts".equals(toast()));
        // A refused reservation keeps the dialog open so the user can correct the form.
        assertTrue(dialog.isShowing());
        // Checked through the API: nothing was stored for this user.
        assertEquals(0, app.api.GetActiveReservations(IVAN, app.api_token).data.size());
    }

    @Test
    public void timeMaskShowsThePatternAndCorrectsImpossibleDates() {
        EditText e = new EditText(app);
        new DateTimeInputMask(e);
        // Untyped parts of the mask show their pattern letters, so "1203" leaves "yyyy HH:mm" in
        // place.
        type(e, "1203");
        assertEquals("12.03.yyyy HH:mm", e.getText().toString());
        // "20281" fills the year 2028 and the first hour digit; the second hour digit stays as the
        // placeholder "H".
        type(e, "20281");
        assertEquals("12.03.2028 1H:mm", e.getText().toString());
        // February 31 becomes 29 because 2028 is a leap year.
        e.setText("310220281230");
        assertEquals("29.02.2028 12:30", e.getText().toString());
        // Month 13 is clamped to 12; day 31 is kept because December has 31 days.
        e.setText("311320991200");
        assertEquals("31.12.2099 12:00", e.getText().toString());
        // April 31 becomes 30, and year 1800 is raised to 1900.
        e.setText("310418001200");
        assertEquals("30.04.1900 12:00", e.getText().toString());
    }

    @Test
    public void orderDrinksAtMyTableFromTheSideMenuThenCancel() throws Exception {
        ActivityMap map = map("ivan@example.com", "ivan1234");
        // Side menu entry 10 opens the order screen for place 1, which the intent carries as
        // `place_id`.
        map.lvMenuItems.performItemClick(null, 10, 10);
        Intent intent = next(map);
        assertEquals(1, intent.getIntExtra("place_id", 0));
        ActivityOrderDrink screen = open(ActivityOrderDrink.class, intent);
        // The order screen opens with a table picker dialog on top of the menu list.
        ListView tables = dialogWith(R.id.lvTables).findViewById(R.id.lvTables), menu = screen.findViewById(R.id.lvMenu);
        await(() -> tables.getAdapter() != null && menu.getAdapter() != null);
        assertEquals("Table 2", text(row(tables, 1), R.id.tvTableName));
        // Picking table 2 closes the picker and reloads the menu.
        reload(menu, () -> tables.performItemClick(null, 1, 1));
        assertFalse(dialogWith(R.id.lvTables).isShowing());

        View r = row(menu, 0);
        assertEquals("Lager 0.5 l|3.5 EUR ( 26.37 kn )", text(r, R.id.priceListItemName) + "|" + text(r, R.id.priceListItemPrice));
        TextView amount = r.findViewById(R.id.tvAmount);
        // Two adds and three removes leave the amount at 1, and one more add gives 2.
        for (int id : new int[]{R.id.tvAmountAdd, R.id.tvAmountAdd, R.id.tvAmountRemove, R.id.tvAmountRemove, R.id.tvAmountRemove})
            r.findViewById(id).performClick();
        assertEquals("1", amount.getText().toString());
        r.findViewById(R.id.tvAmountAdd).performClick();
        assertEquals("2", amount.getText().toString());
        r.findViewById(R.id.btnOrder).performClick();
        await(() -> "Your order was sent".equals(toast()));
        // Rebinding row 1 into the same recycled view shows that row's own amount of 1, not the 2
        // that was left in the view.
        assertEquals("1", text(menu.getAdapter().getView(1, r, menu), R.id.tvAmount));

        // "My orders" lists the placed order with its plain price, without the converted amount,
        // and the amount written as "2X".
        reload(menu, () -> screen.findViewById(R.id.tabMyOrders).performClick());
        r = row(menu, 0);
        assertEquals("Lager 0.5 l|3.5 EUR|2X", text(r, R.id.priceListItemName) + "|" + text(r, R.id.priceListItemPrice) + "|" + text(r, R.id.tvAmount));
        // The order is tied to table 2, the one picked in the dialog.
        assertEquals(2, ((Classes.ActiveOrder) menu.getAdapter().getItem(0)).place_table_id);
        r.findViewById(R.id.btnCancelOrder).performClick();
        assertEquals("Cancel this order?", text(dialogWith(R.id.tvYes).findViewById(R.id.tvMessage)));
        reload(menu, VenueJobsTest::yes);
        assertEquals("Your order was cancelled", toast());
        assertEquals(0, menu.getAdapter().getCount());
        assertEquals("You have no active orders", text(screen, R.id.tvLvEmpty));
    }

    @Test
    public void waiterConfirmsCompletesAndDeclinesAndTheGuestListsFollow() throws Exception {
        // Seeds two overlapping reservations on table 1 for the guest, starting 20:00 and 21:00.
        for (String from : new String[]{"20:00", "21:00"})
            assertFalse(app.api.MakeTableReservation(IVAN, 1, "12.03.2030 " + from, "12.03.2030 23:00", app.api_token).error);
        for (int item : new int[]{1, 3})
            assertFalse(app.api.MakeOrder(IVAN, 2, item, 2, app.api_token).error);
        // The owner account checks in at the place; the waiter entry is used only after
        // `placeIsOwner` turns true.
        ActivityMap map = map("marko@example.com", "owner123");
        show(map, 1, "Lantern Bar");
        map.findViewById(R.id.detailsImHere).performClick();
        await(() -> app.placeIsOwner);
        // Side menu entry 11 opens the waiter screen.
        map.lvMenuItems.performItemClick(null, 11, 11);
        ActivityWaiters waiter = (ActivityWaiters) follow(map);
        ListView lv = waiter.findViewById(R.id.lvWaiter);
        await(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View r = row(lv, 0);
        assertEquals("Table 1|Reservation time: 12.03.2030 20:00|Reservation end: 12.03.2030 23:00",
                text(r, R.id.tvTableName) + "|" + text(r, R.id.tvReservationFrom) + "|" + text(r, R.id.tvReservationTo));
        reload(lv, () -> row(lv, 0).findViewById(R.id.btnAccept).performClick());
        // An accepted reservation stays in the list with its accept button hidden; the other one
        // can still be accepted.
        assertEquals(View.GONE, row(lv, 0).findViewById(R.id.btnAccept).getVisibility());
        assertEquals(View.VISIBLE, row(lv, 1).findViewById(R.id.btnAccept).getVisibility());
        row(lv, 1).findViewById(R.id.btnDecline).performClick();
        assertEquals("Decline this reservation?", text(dialogWith(R.id.tvYes).findViewById(R.id.tvMessage)));
        reload(lv, VenueJobsTest::yes);
        assertEquals(1, lv.getAdapter().getCount());

        // Switching to the orders tab lists the two seeded orders; row 1 shows item, table number,
        // price and amount.
        reload(lv, () -> waiter.findViewById(R.id.tvOrders).performClick());
        r = row(lv, 1);
        assertEquals("House red 0.2 l|2|3.0 EUR|2X", text(r, R.id.tvItem) + "|" + text(r, R.id.tvTable) + "|" + text(r, R.id.tvPrice) + "|" + text(r, R.id.tvAmount));
        reload(lv, () -> row(lv, 0).findViewById(R.id.btnAccept).performClick());
        // After accepting, the accepted order leaves the list, so the remaining order moves to row
        // 0.
        assertEquals("House red 0.2 l", text(row(lv, 0), R.id.tvItem));
        row(lv, 0).findViewById(R.id.btnDecline).performClick();
        assertEquals("Decline this order?", text(dialogWith(R.id.tvYes).findViewById(R.id.tvMessage)));
        reload(lv, VenueJobsTest::yes);
        // Declining the last order empties the list.
        assertEquals("No active orders", text(waiter, R.id.tvLvEmpty));

        login("ivan@example.com", "ivan1234");
        ActivityReserveTable guest = open(ActivityReserveTable.class, new Intent(app, ActivityReserveTable.class).putExtra("place_id", 1));
        ListView mine = guest.findViewById(R.id.lvTables);
        await(() -> mine.getAdapter() != null);
        reload(mine, () -> guest.findViewById(R.id.tabActiveReservation).performClick());
        assertEquals(1, mine.getAdapter().getCount());
        // On the guest's side only the confirmed reservation remains; the declined one is gone.
        assertTrue(((Classes.ActiveReservation) mine.getAdapter().getItem(0)).confirmed);
        ActivityOrderDrink orders = open(ActivityOrderDrink.class, new Intent(app, ActivityOrderDrink.class).putExtra("place_id", 1));
        ListView myOrders = orders.findViewById(R.id.lvMenu);
        await(() -> myOrders.getAdapter() != null);
        reload(myOrders, () -> orders.findViewById(R.id.tabMyOrders).performClick());
        // Neither the accepted nor the declined order is listed as active for the guest.
        assertEquals(0, myOrders.getAdapter().getCount());
    }

    @Test
    public void taxiCompaniesOfTheShownCountryOpenTheirAppOrStorePage() throws Exception {
        ActivityMap map = map("ivan@example.com", "ivan1234");
        // Side menu entry 3 opens the taxi list for country 1.
        map.lvMenuItems.performItemClick(null, 3, 3);
        Intent intent = next(map);
        assertEquals(1, intent.getIntExtra("country", 0));
        ActivityTaxiCompanies taxis = open(ActivityTaxiCompanies.class, intent);
        ListView lv = taxis.findViewById(R.id.lvTaxiServices);
        await(() -> lv.getAdapter() != null);
        assertEquals(2, lv.getAdapter().getCount());
        View r = row(lv, 1);
        assertEquals("Night Ride", text(r, R.id.tvTaxiService));
        ImageView logo = r.findViewById(R.id.imgTaxiService);
        await(() -> logo.getDrawable() != null);
        // A resource id of -1 means the logo was not built from an app resource, so it comes from
        // a loaded image.
        assertEquals(-1, shadowOf(logo.getDrawable()).getCreatedFromResId());

        // Position 0's app is not installed, so the click opens its store page through an
        // `ACTION_VIEW` market link.
        lv.performItemClick(r, 0, 0);
        Intent store = shadowOf(taxis).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.citycab", store.getDataString());

        ComponentName app2 = new ComponentName("com.example.nightride", "com.example.nightride.Main");
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // Registers a launcher activity for the second company's package so that its app counts as
        // installed.
        pm.addActivityIfNotPresent(app2);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(app2, launcher);
        lv.performItemClick(r, 1, 1);
        // With the app present, the click on position 1 starts its launcher activity instead of
        // the store.
        assertEquals(app2, shadowOf(taxis).getNextStartedActivity().getComponent());
    }

    @Test
    public void taxiListThatCannotBeLoadedSaysSo() {
        // With the server stopped, loading the taxi list fails and the raw message key is shown as
        // a toast.
        server.stop();
        open(ActivityTaxiCompanies.class, new Intent(app, ActivityTaxiCompanies.class).putExtra("country", 1));
        await(() -> "connectionTimeout".equals(toast()));
    }

    @Test
    public void sideMenuNeedsAPlaceToOrderAndOwnershipForTheWaiter() throws Exception {
        login("ivan@example.com", "ivan1234");
        ActivityOrderDrink screen = open(ActivityOrderDrink.class, new Intent(app, ActivityOrderDrink.class).putExtra("place_id", 1));
        // Dismissing the table picker without choosing a table finishes the order screen.
        dialogWith(R.id.lvTables).cancel();
        await(screen::isFinishing);

        // Removes the guest from his place, so ordering from the side menu is refused with a
        // toast.
        assertFalse(app.api.RemoveUserFromPlace(IVAN, app.api_token).error);
        ActivityMap map = map("ivan@example.com", "ivan1234");
        map.lvMenuItems.performItemClick(null, 10, 10);
        assertEquals("Check in at a place to order a drink", toast());
        show(map, 1, "Lantern Bar");
        map.findViewById(R.id.detailsImHere).performClick();
        await(() -> map.globalApplicationClass.userResponse.userData.current_place != null);
        assertFalse(app.placeIsOwner);
        // For a checked-in non-owner, entry 11 starts nothing, so the next started intent is the
        // one from entry 10, the order screen.
        map.lvMenuItems.performItemClick(null, 11, 11);
        map.lvMenuItems.performItemClick(null, 10, 10);
        Intent next = next(map);
        assertEquals(ActivityOrderDrink.class.getName(), next.getComponent().getClassName());
    }

    // ---- helpers ----

    /** Logs in, opens the map and gives it a GPS fix at Lantern Bar (place 1), then waits for the markers. */
    private ActivityMap map(String email, String password) {
        login(email, password);
        ActivityMap map = open(ActivityMap.class);
        // The location fix is injected only after the map is ready.
        await(() -> map.googleMap != null);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(45.8150);
        fix.setLongitude(15.9770);
        fix.setAccuracy(5);
        // The current time gives the fix a fresh timestamp; the coordinates match those the class
        // comment gives for Lantern Bar.
        fix.setTime(System.currentTimeMillis());
        ShadowLocationManager lm = shadowOf(app.getSystemService(LocationManager.class));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The shadow delivers this fix to the app's location listeners on the GPS provider enabled
        // just above.
        lm.simulateLocation(fix);
        // Markers appear only after the fix triggers loading the nearby places.
        await(() -> !map.markers.isEmpty());
        return map;
    }

    /** Taps the place's marker and waits for its details panel. */
    private void show(ActivityMap map, int place, String name) {
        // Calls the map's marker click listener directly for the marker whose place id matches.
        for (CustomMarker m : map.markers)
            if (m.place.id == place) map.googleMap.getOnMarkerClickListener().onMarkerClick(m.marker);
        await(() -> name.equals(text(map, R.id.tvObjectName)));
    }

    /** Runs action and waits for the list's next adapter. */
    private void reload(ListView lv, Runnable action) {
        // Keeps the old adapter so the wait can tell a replacement apart; an action that only
        // updates the existing adapter in place would never satisfy it.
        ListAdapter old = lv.getAdapter();
        action.run();
        await(() -> lv.getAdapter() != null && lv.getAdapter() != old);
    }

    /**
     * Confirms the newest yes/no dialog by clicking its yes view.
     */
    private static void yes() {
        dialogWith(R.id.tvYes).findViewById(R.id.tvYes).performClick();
    }

    /** Types the keys one at a time at the cursor, as a keyboard does. */
    private static void type(EditText e, String keys) {
        // Each key goes in at the selection end, so the mask's own cursor moves are followed;
        // `Math.max` covers a selection of -1 when there is no cursor.
        for (char c : keys.toCharArray()) e.getText().insert(Math.max(0, e.getSelectionEnd()), String.valueOf(c));
    }

    /** The last shown dialog that holds the view. */
    private static Dialog dialogWith(int id) {
        // Searches from the end of the shown dialogs, newest first, so a dialog opened later wins
        // over an older one with the same view.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).findViewById(id) != null) return shown.get(i);
        // Fails the test when no shown dialog holds the view.
        throw new AssertionError("no dialog");
    }

    private static View row(ListView lv, int i) {
        // Builds a fresh row with no recycled view, so it reflects the adapter's current data
        // rather than what is on screen.
        return lv.getAdapter().getView(i, null, lv);
    }

    private static String text(View v) {
        // The view must be a TextView, or the cast throws.
        return ((TextView) v).getText().toString();
    }
}
