/*
 * Gives staff two tabs, one for active table reservations and one for active orders, which share a
 * single ListView and empty-list label. setActiveTab records the tab, bolds its label and reloads
 * that tab's list through refreshTables or refreshOrders. Each of these fetches on a
 * BackgroundWorker with the user hash and api token and then replaces the adapter. Row buttons
 * call back into lvItemButtonPressed or orderButtonPressed: accepting posts straight away, while
 * declining first asks through DialogYesNo. After a successful action the matching list is fetched
 * again, and a failed response shows its message as a toast instead.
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
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;
import app.zaldatec.com.drinkpick.list_adapters.ActiveOrdersWaitersAdapter;
import app.zaldatec.com.drinkpick.list_adapters.ActiveReservationsWaitersAdapter;

public class ActivityWaiters extends AppCompatActivity {

    private GlobalAppClass globalAppClass;
    private TextView tvTabTables, tvTabOrders, tvLvEmpty;
    private ListView listView;
    private ActiveOrdersWaitersAdapter activeOrdersWaitersAdapter;
    private ActiveReservationsWaitersAdapter activeReservationsAdapter;
    /**
     * Result of the most recent accept or decline call; all four action paths write and read this
     * one field.
     */
    private SimpleResponse simpleResponse;

    /**
     * Either "tables" or "orders"; setActiveTab stores any other value too, but then changes
     * neither the labels nor the list.
     */
    private String currentTab = "tables";
    /**
     * Last fetched list for each tab, assigned in the background runnables and read in the
     * follow-up runnables.
     */
    private Classes.BartenderGetActiveOrdersResponse getActiveOrdersResponse;
    private Classes.ActiveReservationResponse getActiveReservationsResponse;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_waiters);
        globalAppClass = (GlobalAppClass) this.getApplication();
        tvTabTables = (TextView) findViewById(R.id.tabTables);
        tvTabOrders = (TextView) findViewById(R.id.tvOrders);

        tvLvEmpty = (TextView) findViewById(R.id.tvLvEmpty);

        listView = (ListView) findViewById(R.id.lvWaiter);


        //_______________ Title bar __________________//
        findViewById(R.id.titleBarMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        tvTabTables.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveTab("tables");
            }
        });

        tvTabOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setActiveTab("orders");
            }
        });

        // Opens on the tables tab, which also triggers the first reservations fetch.
        setActiveTab("tables");
    }

    private void setActiveTab(String tab) {
        currentTab = tab;

        // Bolding the selected label and setting the other to normal keeps one tab highlighted;
        // the refresh call replaces whatever adapter the previous tab left on the list.
        if(currentTab.equals("tables")) {
            tvTabTables.setTypeface(null, Typeface.BOLD);
            tvTabOrders.setTypeface(null, Typeface.NORMAL);
            refreshTables();
        } else if(currentTab.equals("orders")) {
            tvTabOrders.setTypeface(null, Typeface.BOLD);
            tvTabTables.setTypeface(null, Typeface.NORMAL);
            refreshOrders();
        }
    }

    private void refreshTables() {
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                getActiveReservationsResponse = globalAppClass.api.BartenderGetActiveReservations(globalAppClass.userResponse.userData.hash, globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On error the current adapter stays on the list, so a failed refresh keeps
                // showing the rows that were there before.
                if(getActiveReservationsResponse.response.error) {
                    Tools.Toast(ActivityWaiters.this, getActiveReservationsResponse.response.message);
                }
                else {
                    // The adapter takes an array, so the response list is copied into one sized to
                    // data.size().
                    activeReservationsAdapter = new ActiveReservationsWaitersAdapter(ActivityWaiters.this, R.layout.item_lv_active_reservation_waiter, getActiveReservationsResponse.data.toArray(new Classes.ActiveReservation[getActiveReservationsResponse.data.size()]));
                    // The button handler is registered on every new adapter, because each refresh
                    // builds a fresh one.
                    activeReservationsAdapter.setOnButtonPressed(lvItemButtonPressed);
                    listView.setAdapter(activeReservationsAdapter);
                    // The empty label appears only when the adapter has no rows, and its text is
                    // set each time because both tabs share the same TextView.
                    showEmptyListText(activeReservationsAdapter.isEmpty(), getString(R.string.waiter_no_active_reservations));
                }
            }
        }, this);
    }

    private void showEmptyListText(boolean show, String text) {
        tvLvEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        tvLvEmpty.setText(text);
    }

    private void refreshOrders(){

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                getActiveOrdersResponse = globalAppClass.api.BartenderGetActiveOrders(globalAppClass.userResponse.userData.hash, globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // Mirrors refreshTables for orders, with the order adapter, its own row layout and
                // the orders empty message.
                if(getActiveOrdersResponse.response.error) {
                    Tools.Toast(ActivityWaiters.this, getActiveOrdersResponse.response.message);
                }
                else {
                    activeOrdersWaitersAdapter = new ActiveOrdersWaitersAdapter(ActivityWaiters.this, R.layout.item_lv_active_order_waiter, getActiveOrdersResponse.data.toArray(new Classes.ActiveOrderWaiter[getActiveOrdersResponse.data.size()]));
                    activeOrdersWaitersAdapter.setOnButtonPressed(orderButtonPressed);
                    listView.setAdapter(activeOrdersWaitersAdapter);
                    showEmptyListText(activeOrdersWaitersAdapter.isEmpty(), getString(R.string.waiter_no_active_orders));
                }
            }
        }, this);

    }

    /**
     * Handles the reservation row buttons by view id: btnAccept confirms the table at once,
     * btnDecline asks first, and any other id does nothing.
     */
    final ActiveReservationsWaitersAdapter.OnButtonPressed lvItemButtonPressed = new ActiveReservationsWaitersAdapter.OnButtonPressed() {
        @Override
        public void onButtonPressed(final Classes.ActiveReservation data, int position, int view_id) {
            if(view_id == R.id.btnAccept) {
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        // data is final so the background runnable can read its id after this
                        // callback returns.
                        simpleResponse = globalAppClass.api.BartenderTableConfirm(globalAppClass.userResponse.userData.hash, data.id, globalAppClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if(simpleResponse.error) {
                            Tools.Toast(ActivityWaiters.this, simpleResponse.message);
                        } else refreshTables();
                    }
                }, ActivityWaiters.this);
            } else if(view_id == R.id.btnDecline) {
                // Confirmation dialog with an empty title; the decline request is sent only from
                // the runnable handed to the dialog.
                new DialogYesNo(ActivityWaiters.this, "", getString(R.string.dialog_waiter_decline_reservation), new Runnable() {
                    @Override
                    public void run() {
                        new BackgroundWorker(new Runnable() {
                            @Override
                            public void run() {
                                simpleResponse = globalAppClass.api.BartenderTableDecline(globalAppClass.userResponse.userData.hash, data.id, globalAppClass.api_token);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if(simpleResponse.error) {
                                    Tools.Toast(ActivityWaiters.this, simpleResponse.message);
                                } else refreshTables();
                            }
                        }, ActivityWaiters.this);
                    }
                }, null, true);
            }
        }
    };

    /**
     * Order buttons work differently from reservation buttons: btnAccept completes the order, and
     * any other view id, not only a decline button, opens the decline dialog.
     */
    final ActiveOrdersWaitersAdapter.OnButtonPressed orderButtonPressed = new ActiveOrdersWaitersAdapter.OnButtonPressed() {
        @Override
        public void onButtonPressed(final Classes.ActiveOrderWaiter order, int position, int view_id) {
            if(view_id == R.id.btnAccept) {
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        simpleResponse = globalAppClass.api.BartenderCompleteOrder(globalAppClass.userResponse.userData.hash, order.id, globalAppClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if(simpleResponse.error) {
                            Tools.Toast(ActivityWaiters.this, simpleResponse.message);
                        } else refreshOrders();
                    }
                }, ActivityWaiters.this);
            } else {
                new DialogYesNo(ActivityWaiters.this, "", getString(R.string.dialog_waiter_decline_order), new Runnable() {
                    @Override
                    public void run() {
                        new BackgroundWorker(new Runnable() {
                            @Override
                            public void run() {
                                simpleResponse = globalAppClass.api.BartenderDeclineOrder(globalAppClass.userResponse.userData.hash, order.id, globalAppClass.api_token);
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {
                                if(simpleResponse.error) {
                                    Tools.Toast(ActivityWaiters.this, simpleResponse.message);
                                } else refreshOrders();
                            }
                        }, ActivityWaiters.this);
                    }
                }, null, true);
            }
        }
    };
}
