/*
 * Binds an array of Table objects to list rows that show only the table name and maximum number of
 * people, with no button. Rows are inflated once and recycled through a Holder kept in the view
 * tag, and texts come from string resources with their placeholders replaced. A listener of the
 * TablesAdapter.OnButtonPressed type can be stored and is reached only when a caller invokes
 * ProcessReservation.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes.Table;

public class TablesSimpleAdapter extends ArrayAdapter<Table> {
    int layoutResourceId;
    Context context;
    Table data[];


    public interface OnButtonPressed {
        public void onButtonPressed(Table table, int position);
    }

    public TablesSimpleAdapter(Context context, int layoutResourceId, Table data[]) {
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
            // As in TablesAdapter, this cast needs the constructor's context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.tvTableName = (TextView) row.findViewById(R.id.tvTableName);
            holder.tvPersonNumber = (TextView) row.findViewById(R.id.tvNumberOfPersons);
            row.setTag(holder);
        } else {
            holder = (Holder) row.getTag();
        }

        // Example: if the table_name resource contains [table_name] and the table's name is A1,
        // every occurrence of that placeholder becomes A1.
        holder.tvTableName.setText(context.getString(R.string.table_name).replace("[table_name]", String.valueOf(data[position].name)));
        holder.tvPersonNumber.setText(context.getString(R.string.max_number_of_people).replace("[people_count]", String.valueOf(data[position].people_count)));

        return row;
    }

    public void setOnButtonPressed(TablesAdapter.OnButtonPressed listener) {
        mOnButtonPressed = listener;
    }

    /**
     * Forwards to the stored listener, or does nothing when none is set.
     */
    public void ProcessReservation(Table table, int position) {
        if (mOnButtonPressed != null) {
            mOnButtonPressed.onButtonPressed(table, position);
        }
    }

    private TablesAdapter.OnButtonPressed mOnButtonPressed;

    static class Holder {
        TextView tvTableName;
        TextView tvPersonNumber;
    }
}
