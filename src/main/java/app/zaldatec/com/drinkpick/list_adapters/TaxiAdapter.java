/*
 * Shows a list of taxi services, each row with the service name and an image fetched by URL. The
 * adapter keeps the List it was constructed with and reads it directly for the count, the items
 * and each row. refill replaces that list's contents in place and makes the attached list view
 * redraw. Rows are inflated once and reused through a Holder stored in the view tag.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.API;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.custom.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class TaxiAdapter extends BaseAdapter {
    int layoutResourceId;
    Context context;
    /**
     * This empty list is overwritten by whatever the constructor receives, including null.
     */
    List<Classes.TaxiService> data = new ArrayList<>();

    public TaxiAdapter(Context context, int layoutResourceId, List<Classes.TaxiService> data) {
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    /**
     * Clears and refills the same List object passed to the constructor, so the caller's list
     * changes too; notifyDataSetChanged makes the list view request its rows again.
     */
    public void refill(List<Classes.TaxiService> taxiServices) {
        data.clear();
        data.addAll(taxiServices);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list is reported as zero rows instead of throwing.
        try {
            return data.size();
        } catch (NullPointerException e) {
            return 0;
        }
    }

    @Override
    public Classes.TaxiService getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so an id names a row slot and not a particular taxi
        // service across refills.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        TaxiAdapter.Holder holder = null;

        if (row == null) {
            // The cast requires the constructor's context to be an Activity.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);

            holder = new TaxiAdapter.Holder();
            holder.tvTaxiService = (TextView) row.findViewById(R.id.tvTaxiService);
            holder.imgTaxiService = (ImageView) row.findViewById(R.id.imgTaxiService);
            row.setTag(holder);
        } else {
            holder = (TaxiAdapter.Holder) row.getTag();
        }

        holder.tvTaxiService.setText(data.get(position).name);
        // A new ImageLoader is created on each bind; the URL is API.TaxiIMGUrl followed by the
        // service's image field, and R.drawable.logo is passed along with the target view.
        new ImageLoader(context, API.TaxiIMGUrl + data.get(position).image, holder.imgTaxiService, R.drawable.logo);

        return row;
    }

    static class Holder {
        TextView tvTaxiService;
        ImageView imgTaxiService;
    }
}
