/*
 * Lists priced items, each row showing the item name, a price with an optional second currency,
 * and an amount with buttons to lower or raise it. The amount lives on each item and is changed by
 * its RemoveAmount and AddAmount methods. It is shown on bind and after each click. Pressing the
 * order button passes the item and its position to the listener set through setOnButtonPressed.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes;

public class PriceListAdapter extends ArrayAdapter<Classes.PriceListItem> {

    int layoutResourceId;
    Classes.PriceListItem data[];
    Context context;

    private OnButtonPressed mOnButtonPressed;

    /**
     * Callback for the order button, receiving the pressed item and its index in the data array.
     */
    public interface OnButtonPressed {
        void onButtonPressed(Classes.PriceListItem item,int position);
    }


    public PriceListAdapter(Context context, int layoutResourceId, Classes.PriceListItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;


    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(final int position, View row, ViewGroup parent) {

        Holder holder;

        // A new row is inflated and searched once; recycled rows take their holder from the tag.
        // The cast requires the context to be an Activity.
        if (row == null) {
            //Get Layout
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();

            holder.tvItemName = row.findViewById(R.id.priceListItemName);
            holder.tvItemPrice = row.findViewById(R.id.priceListItemPrice);
            holder.btnOrder = row.findViewById(R.id.btnOrder);
            holder.tvAmountRemove = row.findViewById(R.id.tvAmountRemove);
            holder.tvAmountAdd = row.findViewById(R.id.tvAmountAdd);
            holder.tvAmount = row.findViewById(R.id.tvAmount);


            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        holder.tvItemName.setText(data[position].item);

        // e.g. price 3.5 and currency "EUR" with an alternative of 4 "USD" shows "3.5 EUR ( 4 USD
        // )"; without an alternative only "3.5 EUR".
        String price = data[position].price+" "+data[position].currency;

        if(data[position].alternativeCurrency != null) {
            price += " " +"("+ " "+data[position].alternativeCurrency.price + " " + data[position].alternativeCurrency.currency + " "+")";
        }

        holder.tvItemPrice.setText(price);
        holder.tvAmount.setText(String.valueOf(data[position].getAmount()));

        // Listeners are replaced on every bind and capture this position, so a recycled row always
        // acts on the item it currently shows.
        holder.btnOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessOrder(data[position],position);
            }
        });

        // holder is assigned in both branches above, so a final copy is needed for the anonymous
        // listeners to capture it.
        final Holder finalHolder = holder;

        holder.tvAmountRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount is kept on the item; tvAmount is set from these clicks and when the
                // row is bound.
                finalHolder.tvAmount.setText(String.valueOf(data[position].RemoveAmount()));
            }
        });

        holder.tvAmountAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finalHolder.tvAmount.setText(String.valueOf(data[position].AddAmount()));
            }
        });


        return row;
    }

    /**
     * mOnButtonPressed receives presses of the order button.
     */
    public void setOnButtonPressed(OnButtonPressed listener)
    {
        this.mOnButtonPressed = listener;
    }

    public void ProcessOrder(Classes.PriceListItem item, int position)
    {

        // With no listener set, an order press is dropped without any effect.
        if(mOnButtonPressed != null)
            mOnButtonPressed.onButtonPressed(item,position);
    }

    static class Holder {
        TextView tvItemName;
        TextView tvItemPrice;
        TextView tvAmount;
        TextView tvAmountRemove;
        TextView tvAmountAdd;
        ImageView btnOrder;
    }

}
