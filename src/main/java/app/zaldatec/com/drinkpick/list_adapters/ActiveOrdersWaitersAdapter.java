/*
 * Binds waiter-side order entries to rows showing amount, item, the entry's name in the table
 * field, and price with currency, each with accept and decline images. Rows are recycled through a
 * Holder tag, as in the other adapters of this package. Both images route to CancelReservation
 * with the same entry and position and differ only in the clicked view's id, which is passed on as
 * the type. The registered listener therefore decides the action by comparing that id with the
 * accept or decline ids; if no listener is set, taps are dropped.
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

public class ActiveOrdersWaitersAdapter extends ArrayAdapter<Classes.ActiveOrderWaiter> {
    int layoutResourceId;
    Context context;
    Classes.ActiveOrderWaiter[] data = null;


    private OnButtonPressed mOnButtonPressed;

    public void setOnButtonPressed(OnButtonPressed listener){
        mOnButtonPressed = listener;
    }

    public interface OnButtonPressed{
        void onButtonPressed(Classes.ActiveOrderWaiter item, int position, int type);
    }

    public ActiveOrdersWaitersAdapter(Context context, int layoutResourceId,
                                      Classes.ActiveOrderWaiter[] data) {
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
            // Requires an Activity context, because the cast fails for any other Context when a
            // row must be inflated.
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();

            holder.tvAmount = (TextView)row.findViewById(R.id.tvAmount);
            holder.tvItemName = (TextView) row.findViewById(R.id.tvItem);
            holder.tvTable = (TextView) row.findViewById(R.id.tvTable);
            holder.tvPrice = (TextView) row.findViewById(R.id.tvPrice);
            holder.btnAccept = (ImageView) row.findViewById(R.id.btnAccept);
            holder.btnDecline = (ImageView) row.findViewById(R.id.btnDecline);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // Unlike the guest adapter, the amount is read from the waiter entry itself rather than
        // from its nested order, so a value of 3 shows as "3X".
        holder.tvAmount.setText(String.valueOf(data[position].amount)+"X");
        holder.tvItemName.setText(data[position].order.item);
        // The table text view is filled from the entry's name field, not from any field of the
        // nested order.
        holder.tvTable.setText(data[position].name);
        holder.tvPrice.setText(data[position].order.price + " " + data[position].order.currency);

        // The clicked button's id tells the listener whether to accept or decline
        holder.btnAccept.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelReservation(data[position], position, v.getId());
            }
        });
        holder.btnDecline.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelReservation(data[position], position, v.getId());
            }
        });
        return row;

    }

    /**
     * The type is a view id such as R.id.btnAccept or R.id.btnDecline, not a small code, so
     * listeners must compare it against those resource ids.
     */
    public void CancelReservation(Classes.ActiveOrderWaiter item, int position, int type){
        if(mOnButtonPressed!=null)
            mOnButtonPressed.onButtonPressed(item, position, type);
    }

    static class Holder {
        TextView tvItemName;
        TextView tvTable;
        TextView tvPrice;
        TextView tvAmount;
        ImageView btnAccept;
        ImageView btnDecline;
    }
}
