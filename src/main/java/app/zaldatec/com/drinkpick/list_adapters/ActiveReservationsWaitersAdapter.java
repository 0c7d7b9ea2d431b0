/*
 * Binds reservations for waiters to rows with table name, start and end times, and accept and
 * decline images. It uses the same reservation type as the guest adapter but fills these rows with
 * no place name. Each bind hides the persons count and shows or hides the accept image according
 * to the reservation's confirmed flag. Both images call CancelReservation with the reservation,
 * its position and the clicked view's id as the type, so the listener decides between accept and
 * decline by comparing that id. Rows are recycled through a Holder tag.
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

public class ActiveReservationsWaitersAdapter extends ArrayAdapter<Classes.ActiveReservation> {
    int layoutResourceId;
    Context context;
    Classes.ActiveReservation[] data = null;


    private OnButtonPressed mOnButtonPressed;

    public void setOnButtonPressed(OnButtonPressed listener){
        mOnButtonPressed = listener;
    }

    public interface OnButtonPressed{
        void onButtonPressed(Classes.ActiveReservation reservation, int position, int type);
    }

    public ActiveReservationsWaitersAdapter(Context context, int layoutResourceId,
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

        // Inflation and view lookups happen only for new rows; recycled rows reuse the Holder
        // stored in their tag.
        if (row == null) {
            LayoutInflater inflater = ((Activity) context)
                    .getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();

            holder.tvNumberOfPersons = (TextView)row.findViewById(R.id.tvNumberOfPersons);
            holder.tvTableName = (TextView) row.findViewById(R.id.tvTableName);
            holder.tvReservationFrom = (TextView) row.findViewById(R.id.tvReservationFrom);
            holder.tvReservationTo = (TextView) row.findViewById(R.id.tvReservationTo);
            holder.btnAccept = (ImageView) row.findViewById(R.id.btnAccept);
            holder.btnDecline = (ImageView) row.findViewById(R.id.btnDecline);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // The "[table_name]" and "[value]" tokens in the string resources are swapped for the
        // reservation's own fields; a null field makes String.replace throw.
        holder.tvTableName.setText(context.getString(R.string.table_name).replace("[table_name]", data[position].table));

        holder.tvReservationFrom.setText(context.getString(R.string.reservation_start).replace("[value]", data[position].reservation_from));
        holder.tvReservationTo.setText(context.getString(R.string.reservation_end).replace("[value]", data[position].reservation_to));
        // The persons count is hidden on every bind and never filled, while INVISIBLE still keeps
        // its space in the layout.
        holder.tvNumberOfPersons.setVisibility(View.INVISIBLE);

        // Already confirmed reservations can no longer be accepted
        holder.btnAccept.setVisibility(data[position].confirmed?View.GONE:View.VISIBLE);
        // Enabled state follows visibility, so a hidden accept image on a confirmed row cannot
        // fire. Setting both on every bind also resets a recycled row that last showed a different
        // reservation.
        holder.btnAccept.setEnabled(holder.btnAccept.getVisibility() == View.VISIBLE);
        holder.btnAccept.setOnClickListener(new View.OnClickListener() {
                                              @Override
                                              public void onClick(View v) {
                                                  CancelReservation(data[position], position, v.getId());
                                              }
                                          });
        // Decline stays visible for every reservation, confirmed or not.
        holder.btnDecline.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CancelReservation(data[position], position, v.getId());
            }
        });

        return row;

    }

    /**
     * The type is the clicked view's resource id, not a small code.
     */
    public void CancelReservation(Classes.ActiveReservation reservation, int position, int type){
        if(mOnButtonPressed!=null)
            mOnButtonPressed.onButtonPressed(reservation, position, type);
    }

    static class Holder {
        TextView tvTableName;
        TextView tvReservationFrom;
        TextView tvReservationTo;
        TextView tvNumberOfPersons;
        ImageView btnAccept;
        ImageView btnDecline;
    }
}
