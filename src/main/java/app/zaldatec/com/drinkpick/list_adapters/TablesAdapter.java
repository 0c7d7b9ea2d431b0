/*
 * Binds an array of Table objects to list rows, each showing the table name, its maximum number of
 * people and a reservation button. getView inflates a row only when no recycled view is given,
 * caches its three child views in a Holder stored as the row's tag, and fills the texts by
 * replacing placeholders in string resources. A button tap goes through ProcessReservation to the
 * one listener registered with setOnButtonPressed, passing the Table and its position.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes.Table;

public class TablesAdapter extends ArrayAdapter<Table> {
    int layoutResourceId;
    Context context;
    Table data[];


    public interface OnButtonPressed {
        public void onButtonPressed(Table table, int position);
    }

    private OnButtonPressed mOnButtonPressed;

    public TablesAdapter(Context context, int layoutResourceId, Table data[]) {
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
            // The cast requires the context given to the constructor to be an Activity; any other
            // Context throws ClassCastException here.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.tvTableName = (TextView) row.findViewById(R.id.tvTableName);
            holder.tvPersonNumber = (TextView) row.findViewById(R.id.tvNumberOfPersons);
            holder.btnReservation = (Button) row.findViewById(R.id.btnReservation);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // The placeholder is filled with String.valueOf, so a null name is shown as the text null.
        holder.tvTableName.setText(context.getString(R.string.table_name).replace("[table_name]", String.valueOf(data[position].name)));
        holder.tvPersonNumber.setText(context.getString(R.string.max_number_of_people).replace("[people_count]", String.valueOf(data[position].people_count)));

        // A new listener is set on every bind because a recycled row keeps its button, and the old
        // listener would still report the position that row was first bound to.
        holder.btnReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProcessReservation(data[position], position);
            }
        });

        return row;
    }

    public void setOnButtonPressed(OnButtonPressed listener) {
        mOnButtonPressed = listener;
    }

    /**
     * Does nothing when no listener has been registered, so taps before setOnButtonPressed are
     * dropped.
     */
    public void ProcessReservation(Table table, int position) {
        if (mOnButtonPressed != null) {
            mOnButtonPressed.onButtonPressed(table, position);
        }
    }


    static class Holder {
        TextView tvTableName;
        TextView tvPersonNumber;
        Button btnReservation;
    }
}
