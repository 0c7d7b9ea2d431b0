/*
 * Binds an array of active orders to list rows, each showing the item name, the price with its
 * currency, the amount, and a cancel image. getView reuses recycled rows through a Holder stored
 * as the row's tag, so view lookups run only when a row is first inflated. A tap on the cancel
 * image goes to CancelOrder with that row's order and position, which forwards both to the
 * listener set through setOnButtonPressed; with no listener set, the tap does nothing.
 */
package app.zaldatec.com.drinkpick.list_adapters;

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

public class ActiveOrdersAdapter extends ArrayAdapter<Classes.ActiveOrder> {
    int layoutResourceId;
    Context context;
    /**
     * Holds the same array handed to the superclass, and getView indexes it directly by position.
     */
    Classes.ActiveOrder[] data = null;


    private OnButtonPressed mOnButtonPressed;

    public void setOnButtonPressed(OnButtonPressed listener){
        mOnButtonPressed = listener;
    }

    public interface OnButtonPressed{
        void onButtonPressed(Classes.ActiveOrder order, int position);
    }

    public ActiveOrdersAdapter(Context context, int layoutResourceId,
                               Classes.ActiveOrder[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;

        if (row == null) {
            // The context is cast to Activity to get its inflater, so building this adapter with
            // any other kind of Context throws ClassCastException on the first new row.
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();

            holder.tvItemName = (TextView) row.findViewById(R.id.priceListItemName);
            holder.tvItemPrice = (TextView) row.findViewById(R.id.priceListItemPrice);
            holder.tvAmount = (TextView)row.findViewById(R.id.tvAmount);
            holder.btnCancel = (ImageView) row.findViewById(R.id.btnCancelOrder);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        holder.tvItemName.setText(data[position].order.item);
        holder.tvItemPrice.setText(data[position].order.price + " " + data[position].order.currency);
        // The amount comes from the order's getAmount and gets an "X" suffix, so an amount of 2
        // shows as "2X".
        holder.tvAmount.setText(String.valueOf(data[position].order.getAmount())+"X");

        // A fresh listener is attached on every bind, so a recycled row's button reports the
        // position it now shows, not the one it was first inflated for.
        holder.btnCancel.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CancelOrder(data[position], position);
            }
        });

        return row;

    }

    /**
     * Public, so callers can trigger the same callback without a tap; a null listener makes it a
     * no-op.
     */
    public void CancelOrder(Classes.ActiveOrder order, int position){
        if(mOnButtonPressed!=null)
            mOnButtonPressed.onButtonPressed(order, position);
    }

    static class Holder {
        TextView tvItemName;
        TextView tvItemPrice;
        TextView tvAmount;
        ImageView btnCancel;
    }
}
