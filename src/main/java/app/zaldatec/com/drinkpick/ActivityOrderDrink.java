/*
 * Lets a user order drinks at a place and view or cancel their active orders, with two tabs
 * sharing one list. On start it loads the price list for the place id from the intent and opens a
 * table picker; picking a table stores its id and reloads the menu, and the picker's second
 * callback closes the screen. Each server call goes through BackgroundWorker: one runnable stores
 * the response in a field, and a second reads that field to fill the list or show a toast. Orders
 * are placed on the chosen table id, and a cancel is confirmed first and then reloads the orders
 * tab.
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
import app.zaldatec.com.drinkpick.dialogs.DialogTables;
import app.zaldatec.com.drinkpick.dialogs.DialogYesNo;
import app.zaldatec.com.drinkpick.list_adapters.ActiveOrdersAdapter;
import app.zaldatec.com.drinkpick.list_adapters.PriceListAdapter;

public class ActivityOrderDrink extends AppCompatActivity {

    /**
     * Both tabs use this one ListView; switching tabs replaces its adapter instead of showing a
     * separate list.
     */
    private ListView lvMenu;
    private TextView tabMenu, tabMyOrders, tvLvEmpty;
    private GlobalAppClass globalAppClass;
    private PriceListAdapter priceListAdapter;
    /**
     * table_id stays 0 until the table dialog reports a choice; place_id is 0 when the intent has
     * no such extra.
     */
    private int table_id, place_id;
    private ActiveOrdersAdapter activeOrdersAdapter;
    /**
     * Responses live in fields because the runnables return nothing: the background runnable
     * writes one and the result runnable reads it. simpleResponse is shared by the make-order and
     * cancel-order flows.
     */
    private SimpleResponse simpleResponse;
    private Classes.PriceListResponse priceListResponse;
    private Classes.ActiveOrdersResponse activeOrdersResponse;
    private String activeTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_drink);

        globalAppClass = (GlobalAppClass) getApplication();

        lvMenu = (ListView)findViewById(R.id.lvMenu);
        tabMenu = (TextView)findViewById(R.id.tabMenu);
        tabMyOrders = (TextView)findViewById(R.id.tabMyOrders);
        tvLvEmpty = (TextView)findViewById(R.id.tvLvEmpty);

        place_id = getIntent().getIntExtra("place_id", 0);
        // Stays hidden until a load finishes and showEmptyListText decides whether it is needed.
        tvLvEmpty.setVisibility(View.GONE);

        findViewById(R.id.titleBarMenu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Loads the menu at once from place_id alone, before any table has been picked.
        setTab("menu");

        tabMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab("menu");
            }
        });

        tabMyOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTab("myOrders");
            }
        });

        // Picking a table stores its id for later orders and reloads the menu; when the dialog
        // invokes its second callback, the activity finishes.
        new DialogTables(ActivityOrderDrink.this, globalAppClass, true, (tablePosition, table) -> {
            table_id =  table.id;
            refreshMenu();
        }, dialog -> {
            finish();
        });
    }

    /**
     * Bolds the chosen tab's label, unbolds the other and reloads that tab's data; any value other
     * than "menu" is treated as the orders tab.
     */
    private void setTab(String tab){
        if(tab.equals("menu")) {
            tabMenu.setTypeface(null, Typeface.BOLD);
            tabMyOrders.setTypeface(null, Typeface.NORMAL);
            refreshMenu();
        }
        else {
            tabMenu.setTypeface(null, Typeface.NORMAL);
            tabMyOrders.setTypeface(null, Typeface.BOLD);
            refreshMyOrders();
        }

        activeTab = tab;
    }

    /**
     * Fetches the user's active orders with the user hash and API token, then lists them with
     * cancelOrder as the row button handler, or toasts the server message on error.
     */
    private void refreshMyOrders(){
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                activeOrdersResponse = globalAppClass.api.GetActiveOrders(
                        globalAppClass.userResponse.userData.hash,
                        globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if(activeOrdersResponse.response.error){
                    Tools.Toast(ActivityOrderDrink.this, activeOrdersResponse.response.message);
                }else{

                    // The response list is copied into an array of exactly its size, which is the
                    // form the adapter takes.
                    activeOrdersAdapter = new ActiveOrdersAdapter(ActivityOrderDrink.this, R.layout.item_lv_my_order,
                            activeOrdersResponse.data.toArray(new Classes.ActiveOrder[activeOrdersResponse.data.size()]));

                    activeOrdersAdapter.setOnButtonPressed(cancelOrder);

                    lvMenu.setAdapter(activeOrdersAdapter);

                    // The text is set even while hidden, so it always belongs to the tab that was
                    // loaded last.
                    showEmptyListText(activeOrdersAdapter.isEmpty(), getString(R.string.no_active_items_in_order));
                }
            }
        }, ActivityOrderDrink.this);
    }

    /**
     * Loads the price list for place_id only; table_id plays no part, so the same list appears
     * before and after a table is chosen.
     */
    private void refreshMenu(){
        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                priceListResponse = globalAppClass.api.GetPriceList(place_id, globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                if(priceListResponse.response.error){
                    Tools.Toast(ActivityOrderDrink.this, priceListResponse.response.message);
                }else{

                    priceListAdapter = new PriceListAdapter(ActivityOrderDrink.this,
                            R.layout.layout_pricelist_item,
                            priceListResponse.data.toArray(new Classes.PriceListItem[priceListResponse.data.size()]));

                    priceListAdapter.setOnButtonPressed(makeOrder);

                    lvMenu.setAdapter(priceListAdapter);

                    showEmptyListText(priceListAdapter.isEmpty(), getString(R.string.no_items_in_price_list));
                }
            }
        }, ActivityOrderDrink.this);
    }

    /**
     * The message is visible only when show is true, but its text is updated either way.
     */
    private void showEmptyListText(boolean show, String text){
        tvLvEmpty.setVisibility(show ? View.VISIBLE : View.GONE);
        tvLvEmpty.setText(text);
    }

    /**
     * Sends one order for the pressed item, with its getAmount() quantity, on table_id. No list is
     * reloaded, so the new order shows under the orders tab only when that tab is loaded again.
     */
    private final PriceListAdapter.OnButtonPressed makeOrder = new PriceListAdapter.OnButtonPressed() {
        @Override
        public void onButtonPressed(Classes.PriceListItem item, int position) {
            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    simpleResponse = globalAppClass.api.MakeOrder(globalAppClass.userResponse.userData.hash, table_id, item.id, item.getAmount(), globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if(simpleResponse.error){
                        Tools.Toast(ActivityOrderDrink.this, simpleResponse.message);
                    }else{
                        Tools.Toast(ActivityOrderDrink.this, getString(R.string.order_made_successfully));
                    }
                }
            }, ActivityOrderDrink.this);
        }
    };

    /**
     * Asks for confirmation with an empty title and passes only the yes runnable, null for the
     * other. After a successful cancel the orders tab is fetched again, so the list reflects the
     * server's state.
     */
    private final ActiveOrdersAdapter.OnButtonPressed cancelOrder = new ActiveOrdersAdapter.OnButtonPressed() {
        @Override
        public void onButtonPressed(Classes.ActiveOrder activeOrder, int position) {
            new DialogYesNo(ActivityOrderDrink.this, "", getString(R.string.dialog_cancel_active_order), new Runnable() {
                @Override
                public void run() {
                    new BackgroundWorker(new Runnable() {
                        @Override
                        public void run() {
                            simpleResponse = globalAppClass.api.CancelOrder(globalAppClass.userResponse.userData.hash, activeOrder.id, globalAppClass.api_token);
                        }
                    }, new Runnable() {
                        @Override
                        public void run() {
                            if(simpleResponse.error){
                                Tools.Toast(ActivityOrderDrink.this, simpleResponse.message);
                            }else{
                                Tools.Toast(ActivityOrderDrink.this, getString(R.string.order_cancelled_successfully));
                                refreshMyOrders();
                            }
                        }
                    }, ActivityOrderDrink.this);
                }
            }, null, true);
        }
    };
}
