/*
 * Binds a list of places to rows that show only each place's name. The list passed to the
 * constructor is held by reference; refill empties it, copies the new results in and asks the view
 * to redraw. getItemId returns each place's own id rather than its position.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes;

import java.util.List;

public class ImHereAdapterList extends BaseAdapter {

    int layoutResourceId;
    List<Classes.Place> data = null;
    Context context;
    public int selected_place_id = 0;

    public ImHereAdapterList(Context context, int layoutResourceId, List<Classes.Place> data) {
        super();
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    public void refill(List<Classes.Place> result) {
        // Clears the constructor's list object itself, so any caller still holding that list sees
        // it replaced too.
        this.data.clear();
        this.data.addAll(result);
        notifyDataSetChanged();
    }

    @Override
    public Classes.Place getItem(int position) {
            return data.get(position);
    }

    @Override
    public int getCount() {
        // A null data list gives a count of 0 instead of an exception.
        try {
            return data.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        return data.get(position).id;
    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View row, ViewGroup parent) {
        Holder holder;
        // Only a new row is inflated and searched for its text view; a recycled row reuses the
        // holder tagged on it.
        if (row == null) {
            //Get Layout


                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new Holder();

                holder.tvObjectName = row.findViewById(R.id.tvObjectName);
                row.setTag(holder);

        } else {
            holder = (Holder) row.getTag();
        }

        holder.tvObjectName.setText(data.get(position).name);

        return row;
    }

    static class Holder {
        TextView tvObjectName;

    }

}
