/*
 * Shows a place's price list grouped by item group, with the place name as the title. The place id
 * and name come from the intent, and the activity closes when it has no extras. After
 * BackgroundWorker fetches the list, the items are sorted into the groups field, and showItems
 * inflates a header row for each group followed by a row for each of its items into one vertical
 * layout.
 */
package app.zaldatec.com.drinkpick;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.zaldatec.com.drinkpick.api.Classes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityPriceList extends AppCompatActivity {

    /**
     * Groups appear here in the order their names first occur in the response; the list is filled
     * once, by the single fetch in onCreate.
     */
    private List<ItemsGroup> groups = new ArrayList<>();
    private GlobalAppClass globalAppClass;
    private int place_id;
    private String place_name;
    private LinearLayout itemsLayout;
    private Classes.PriceListResponse priceListResponse;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_price_list);
        itemsLayout = findViewById(R.id.itemsLayout);

        globalAppClass = (GlobalAppClass) getApplication();

        Bundle extras = getIntent().getExtras();
        // Without extras there is nothing to load, so the screen closes; the else branch keeps the
        // rest of setup from running.
        if(extras == null)
            finish();
        else{
            place_id = getIntent().getIntExtra("place_id", 0);
            place_name = getIntent().getStringExtra("place_name");

            TextView title = findViewById(R.id.titleBarTitle);
            title.setText(place_name);

            ImageView back = findViewById(R.id.titleBarBack);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

            new BackgroundWorker(new Runnable() {
                @Override
                public void run() {
                    priceListResponse = globalAppClass.api.GetPriceList(place_id, globalAppClass.api_token);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    if(priceListResponse.response.error){
                        Tools.ToastError(ActivityPriceList.this, priceListResponse.response.message);
                    }else{
                        // The first pass builds the list of distinct group names in order of first
                        // appearance: items in groups A, B, A give [A, B]. An item whose itemGroup
                        // is null would throw at equals.
                        Iterator<Classes.PriceListItem> it = priceListResponse.data.iterator();
                        while(it.hasNext()){
                            Classes.PriceListItem item = it.next();

                            boolean exist=false;
                            for(int i=0;i<=groups.size()-1;i++){
                                if(item.itemGroup.equals(groups.get(i).itemGroup))
                                    exist=true;
                            }

                            if(!exist){
                                groups.add(new ItemsGroup().Create(item.itemGroup));
                            }
                        }

                        // The second pass adds each item to its matching group and keeps the
                        // server's order within a group. In the example, A gets items one and
                        // three and B gets item two.
                        it = priceListResponse.data.iterator();
                        while(it.hasNext()) {
                            Classes.PriceListItem item = it.next();

                            for(int i=0;i<=groups.size()-1;i++){
                                if(item.itemGroup.equals(groups.get(i).itemGroup)){
                                    groups.get(i).items.add(item);
                                }
                            }
                        }
                        showItems();
                    }
                }
            }, this);
        }
    }

    /**
     * Pairs a group name with its items. Create sets the name and returns the same instance, so a
     * group can be built and added in one expression.
     */
    private class ItemsGroup{
        public String itemGroup;
        public List<Classes.PriceListItem> items = new ArrayList<>();

        public ItemsGroup Create(String itemGroup_){
            this.itemGroup = itemGroup_;
            return this;
        }
    }

    /**
     * Views are added group by group, each header directly followed by its items, so the on-screen
     * order matches groups.
     */
    private void showItems(){
        for(ItemsGroup group: groups) {
            // Inflated without a parent, so layout parameters on the XML root are not applied and
            // addView uses the layout's defaults.
            View groupLayout = getLayoutInflater().inflate(R.layout.layout_pricelist_group, null);
            TextView groupName = groupLayout.findViewById(R.id.priceListGroupName);
            groupName.setText(group.itemGroup);
            itemsLayout.addView(groupLayout);

            for(Classes.PriceListItem item : group.items){
                View itemLayout = getLayoutInflater().inflate(R.layout.layout_pricelist_item, null);
                TextView itemName = itemLayout.findViewById(R.id.priceListItemName);
                itemName.setText(item.item);

                // The alternative currency is appended only when present: a price that prints as
                // 120, with an alternative of 1 in currency C, becomes "120 ( 1 C )".
                String itemPrice = String.valueOf(item.price);
                if(item.alternativeCurrency != null)
                    itemPrice = itemPrice + " ( " + item.alternativeCurrency.price + " " + item.alternativeCurrency.currency + " )";

                TextView price = itemLayout.findViewById(R.id.priceListItemPrice);
                price.setText(itemPrice);

                itemsLayout.addView(itemLayout);
            }
        }
    }
}
