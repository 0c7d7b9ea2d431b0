/*
 * Supplies place suggestions to an auto-complete text field, showing each result as a two-line row
 * with the name and an address line. The filter builds each query from the typed text and the last
 * known location and sends it to the place search API. performFiltering runs on the filter's
 * worker thread and only builds a result. publishResults, on the UI thread, replaces mData, which
 * getCount, getItem and getView read. Queries shorter than three characters send no request.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.content.Context;
import android.location.Location;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.GlobalAppClass;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.api.Classes.Place;
import app.zaldatec.com.drinkpick.api.Classes.PlaceResponse;

import java.util.ArrayList;
import java.util.List;

public class AutoCompleteObjectAdapter extends BaseAdapter implements Filterable {
    /**
     * Holds the current suggestions. publishResults swaps in a whole new list and never edits this
     * one in place, and it starts empty so getCount gives zero before the first search.
     */
    private List<Place> mData = new ArrayList<>();
    private Context context;
    private PlaceResponse responsePlaceAutoComplete;
    private GlobalAppClass globalApplicationClass;

    public AutoCompleteObjectAdapter(GlobalAppClass globalApplicationClass, Context context) {
        this.context = context;
        this.globalApplicationClass = globalApplicationClass;

    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Place getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position >= 0 && position <= mData.size() - 1) {


            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.simple_dropdown_item_2line, parent, false);
            }

            TextView tMain = (TextView) convertView.findViewById(R.id.text1);
            tMain.setText(mData.get(position).name);

            TextView tSub = (TextView) convertView.findViewById(R.id.text2);
            // The subtitle is address, a space, house_no and ", ", then the first city's name. For
            // example address "A", house_no "5" and city "B" give "A 5, B"; with no city the text
            // ends in ", ".
            String subtitle = mData.get(position).address + " " + mData.get(position).house_no + ", ";

            if ((mData.get(position).city != null && mData.get(position).city.size() != 0)) {
                subtitle += mData.get(position).city.get(0).city_name;
            } else {
                subtitle += "";
            }
            tSub.setText(subtitle);

        }


        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint, or one under three characters such as "ab", returns results
                // with null values and count 0. publishResults then keeps the old list but
                // invalidates the view.
                if ((constraint != null) && (constraint.toString().length() >= 3)) {

                    Location location = globalApplicationClass.gpsListener.getLastKnownLocation();

                    if (location != null) {
                        responsePlaceAutoComplete = globalApplicationClass.api.SearchPlaces(location.getLatitude(), location.getLongitude(), constraint.toString(), globalApplicationClass.api_token);
                    } else {
                        // Without a location fix the search still runs, using latitude and
                        // longitude 0.0.
                        responsePlaceAutoComplete = globalApplicationClass.api.SearchPlaces(0.0d, 0.0d, constraint.toString(), globalApplicationClass.api_token);
                    }

                    // On an API error the current list becomes the result, so the suggestions stay
                    // as they were and the count matches that list's size.
                    List<Place> places = mData;
                    if (!responsePlaceAutoComplete.response.error) {
                        // mData is swapped in publishResults, on the UI thread, not here.
                        places = responsePlaceAutoComplete.places;
                    }

                    // Assign the data to the FilterResults
                    filterResults.values = places;
                    filterResults.count = places.size();
                }
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                if (results != null && results.values != null) {
                    // Only non-null values replace the list, so a short query leaves the previous
                    // suggestions in mData.
                    mData = (List<Place>) results.values;
                }
                // A count above zero refreshes the rows. A count of zero, from a short query or an
                // empty result, invalidates the list instead.
                if (results != null && results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }
}
