/*
 * Binds a guest's active reservations to rows showing the table name, the place name, and the
 * start and end times, plus a single cancel image. Table and time lines are built from string
 * resources that hold a placeholder token, which is replaced with the reservation's value. Rows
 * are recycled through a Holder tag, and a tap on the image goes to CancelReservation, which hands
 * the reservation and its position to the listener set through setOnButtonPressed.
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

public class ActiveReservationsAdapter extends ArrayAdapter<Classes.ActiveReservation> {
    int layoutResourceId;
    Context context;
    Classes.ActiveReservation[] data = null;


    private OnButtonPressed mOnButtonPressed;

    public void setOnButtonPressed(OnButtonPressed listener){
        mOnButtonPressed = listener;
    }

    public interface OnButtonPressed{
        void onButtonPressed(Classes.ActiveReservation reservation, int position);
    }

    public ActiveReservationsAdapter(Context context, int layoutResourceId,
                                     Classes.ActiveReservation[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View row = convertView;
        Holder holder = null;

        // New rows are inflated only when no recycled view is offered; otherwise the cached Holder
        // skips the findViewById calls.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();

            holder.tvTableName = (TextView) row.findViewById(R.id.tvTableName);
            holder.tvPlaceName = (TextView) row.findViewById(R.id.tvPlaceName);
            holder.tvReservationFrom = (TextView) row.findViewById(R.id.tvReservationFrom);
            holder.tvReservationTo = (TextView) row.findViewById(R.id.tvReservationTo);
            holder.btnReservation = (ImageView) row.findViewById(R.id.btnReservation);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // The table_name resource must contain the literal token "[table_name]"; with a table of
        // "5", that token becomes "5". String.replace throws NullPointerException if the table
        // value is null.
        holder.tvTableName.setText(context.getString(R.string.table_name).replace("[table_name]", data[position].table));
        holder.tvPlaceName.setText(data[position].place_name);
        // Start and end both use the token "[value]" in their own resources, so "[value]" with
        // "20:00" reads as the resource text with "20:00" in place of the token.
        holder.tvReservationFrom.setText(context.getString(R.string.reservation_start).replace("[value]", data[position].reservation_from));
        holder.tvReservationTo.setText(context.getString(R.string.reservation_end).replace("[value]", data[position].reservation_to));
        // Only one button exists here, so the listener gets no type argument, unlike the waiter
        // adapters.
        holder.btnReservation.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelReservation(data[position], position);
            }
        });

        return row;

    }

    /**
     * Public and null-safe: with no listener registered, nothing happens.
     */
    public void CancelReservation(Classes.ActiveReservation reservation, int position){
        if(mOnButtonPressed!=null)
            mOnButtonPressed.onButtonPressed(reservation, position);
    }

    static class Holder {
        TextView tvTableName;
        TextView tvPlaceName;
        TextView tvReservationFrom;
        TextView tvReservationTo;
        ImageView btnReservation;
    }
}
