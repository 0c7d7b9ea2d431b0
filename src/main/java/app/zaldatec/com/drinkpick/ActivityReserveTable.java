/*
 * Shows a list of tables to reserve and a second tab with the user's active reservations, both in
 * the same ListView. onCreate wires the title bar and the two tab labels, then loads the tables;
 * setActiveTab changes the typefaces and reloads whichever list is chosen. Each loader gives
 * BackgroundWorker two runnables: a fetch step that stores the API reply in a field, and a result
 * step that reads that field, builds a new adapter and installs it. An error reply shows a toast
 * and closes the screen. A row button either opens a reservation dialog for a table, or cancels a
 * reservation after a yes/no confirmation and then reloads that list.
 */
package app.zaldatec.com.drinkpick;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.dialogs.DialogReserveTable;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;
import app.zaldatec.com.drinkpick.list_adapters.ActiveReservationsAdapter;
import app.zaldatec.com.drinkpick.list_adapters.TablesAdapter;

public class ActivityReserveTable extends AppCompatActivity
{
    public GlobalAppClass globalAppClass;
    private ListView lvTables;
    private TextView tvEmptyListView;
    private TextView tabReserve, tabActiveReservations;
    /**
     * Name of the selected tab, either "reserve" or "activeReservations". It is set by
     * setActiveTab, which both tab labels call.
     */
    private String activeTab = "reserve";
    private TablesAdapter tablesAdapter;
    private ActiveReservationsAdapter activeReservationsAdapter;
    /**
     * These reply fields are written by each fetch step and read by its matching result step, so
     * they carry data between the two runnables given to BackgroundWorker.
     */
    private Classes.TablesResponse tablesResponse;
    private Classes.ActiveReservationResponse activeReservationResponse;
    private SimpleResponse simpleResponse;
    /**
     * Zero means no place came in the intent. refreshTables then asks for the tables of the user's
     * current place instead of a given place.
     */
    private int place_id = 0;


    @Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve_table);
        globalAppClass = (GlobalAppClass) getApplication();

        lvTables = (ListView)findViewById(R.id.lvTables);
        tabReserve = (TextView)findViewById(R.id.tabReserve);
        tabActiveReservations = (TextView)findViewById(R.id.tabActiveReservation);

        tvEmptyListView = (TextView)findViewById(R.id.tvLvEmpty);
        // Stays hidden until a loaded list turns out to be empty.
        tvEmptyListView.setVisibility(View.GONE);

        place_id = getIntent().getIntExtra("place_id", 0);

        findViewById(R.id.titleBarMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tabReserve.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveTab("reserve");
            }
        });

        tabActiveReservations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveTab("activeReservations");
            }
        });

        // The reserve tab starts selected, so it is bolded and its list is loaded. setActiveTab is
        // not called here, so activeTab keeps its initial "reserve".
        tabReserve.setTypeface(null, Typeface.BOLD);
        refreshTables();
    }


    public void setActiveTab(String tabName)
    {
        // Any name other than "reserve" selects the active-reservations tab. Both branches reload
        // from the server on every tap, even when that tab is already active.
        if (tabName.equals("reserve")) {
            tabReserve.setTypeface(null, Typeface.BOLD);
            tabActiveReservations.setTypeface(null, Typeface.NORMAL);
            refreshTables();
        }
        else {
            tabReserve.setTypeface(null, Typeface.NORMAL);
            tabActiveReservations.setTypeface(null, Typeface.BOLD);
            refreshActiveReservations();
        }

        activeTab = tabName;
    }



    public void refreshActiveReservations()
    {
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                activeReservationResponse = globalAppClass.api.GetActiveReservations(
                        globalAppClass.userResponse.userData.hash,
                        globalAppClass.api_token
                );
            }
        }, new Runnable() {
            @Override
            public void run() {
                // An error closes the whole screen, not only this tab, after showing the server
                // message.
                if (activeReservationResponse.response.error) {
                    Tools.Toast(ActivityReserveTable.this, activeReservationResponse.response.message);
                    finish();
                }
                else {
                    // The reply list is copied into an array sized to the list, which is the form
                    // the adapter takes.
                    activeReservationsAdapter = new ActiveReservationsAdapter(
                            ActivityReserveTable.this,
                            R.layout.item_lv_active_reservation,
                            activeReservationResponse.data.toArray(new Classes.ActiveReservation[activeReservationResponse.data.size()])
                    );

                    activeReservationsAdapter.setOnButtonPressed(cancelReservationPressed);
                    // Setting this adapter on the shared ListView replaces the tables list that
                    // was shown there.
                    lvTables.setAdapter(activeReservationsAdapter);
                    showEmptyListText((activeReservationsAdapter.getCount() == 0), getString(R.string.no_active_reservations));
                }
            }
        }, ActivityReserveTable.this);
    }


    /**
     * The text is set even when the view is hidden, so the last message stays in place for the
     * next time it is shown.
     */
    private void showEmptyListText(boolean show, String with_text)
    {
        tvEmptyListView.setVisibility((show ? View.VISIBLE : View.GONE));
        tvEmptyListView.setText(with_text);
    }



    public void refreshTables()
    {
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                // A place_id of 0 uses the current-place call without an id; any other value asks
                // for that place's tables.
                if (place_id == 0) {
                    tablesResponse = globalAppClass.api.GetTablesForMyCurrentPlace(
                            globalAppClass.userResponse.userData.hash,
                            globalAppClass.api_token
                    );
                }
                else {
                    tablesResponse = globalAppClass.api.GetTablesForPlace(
                            globalAppClass.userResponse.userData.hash,
                            place_id,
                            globalAppClass.api_token
                    );
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // As with reservations, a failed table load closes the activity instead of showing
                // an empty list.
                if (tablesResponse.response.error) {
                    Tools.Toast(ActivityReserveTable.this, tablesResponse.response.message);
                    finish();
                }
                else {
                    tablesAdapter = new TablesAdapter(
                            ActivityReserveTable.this,
                            R.layout.item_lv_table,
                            tablesResponse.data.toArray(new Classes.Table[tablesResponse.data.size()])
                    );

                    // Each table row's button is routed to reservationButtonPressed, which opens
                    // the reservation dialog.
                    tablesAdapter.setOnButtonPressed(reservationButtonPressed);
                    lvTables.setAdapter(tablesAdapter);
                    showEmptyListText((tablesAdapter.getCount() == 0), getString(R.string.no_tables_assigned));
                }
            }
        }, ActivityReserveTable.this);
    }



    private final TablesAdapter.OnButtonPressed reservationButtonPressed = new TablesAdapter.OnButtonPressed() {
        @Override
        public void onButtonPressed(Classes.Table table, int pos) {
            // DialogReserveTable receives the table of the tapped row; pos is not used.
            new DialogReserveTable(ActivityReserveTable.this, table);
        }
    };

    private final ActiveReservationsAdapter.OnButtonPressed cancelReservationPressed = new ActiveReservationsAdapter.OnButtonPressed() {
        @Override
        public void onButtonPressed(final Classes.ActiveReservation reservation, int pos) {
            // The cancel call runs only when the user confirms in the dialog. The reservation
            // parameter is final so the inner runnables can read its id.
            new DialogYesNo(ActivityReserveTable.this, "", getString(R.string.dialog_cancel_table_reservation), new Runnable() {
                @Override
                public void run() {
                    new BackgroundWorker(new Runnable() {
                        @Override
                        public void run() {
                            simpleResponse = globalAppClass.api.CancelTableReservation(
                                    globalAppClass.userResponse.userData.hash,
                                    reservation.id,
                                    globalAppClass.api_token
                            );
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            // On failure only a toast appears and the list is left as it was. On
                            // success the active reservations are fetched again so the cancelled
                            // one drops out.
                            if (simpleResponse.error) {
                                Tools.Toast(ActivityReserveTable.this, simpleResponse.message);
                            }
                            else {
                                refreshActiveReservations();
                            }
                        }
                    }, ActivityReserveTable.this);
                }
            }, null, true);
        }
    };

}
