/*
 * Lists events as rows showing the place name, the event name, the start date and time, and a
 * small image loaded by the budiyev image loader library. The adapter works on the caller's list
 * and refreshes through refill. The context must be an Activity for its layout inflater.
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
import app.zaldatec.com.drinkpick.api.Classes.Event;

import com.budiyev.android.imageloader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class EventsAdapter extends BaseAdapter {
    List<Event> data;
    Context context;
    int layoutResourceId;

    public EventsAdapter(Context context, int layoutResourceId, List<Event> data) {
        super();
        this.layoutResourceId = layoutResourceId;



        this.context = context;
        this.data = new ArrayList<Event>();
        // The adapter keeps the caller's list object itself, so refill also changes the caller's
        // list.
        this.data = data;

    }


    public void refill(List<Event> events){
        // Clears and then copies into the same list object before notifying the view.
        data.clear();
        data.addAll(events);
        notifyDataSetChanged();

    }

    @Override
    public Event getItem(int position) {
        return data.get(position);
    }

    @Override
    public int getCount() {
        // A null list reports zero rows instead of throwing.
        try {
            return data.size();
        } catch (NullPointerException npe) {
            return 0;
        }
    }

    @Override
    public long getItemId(int position) {
        // The event id serves as the row id.
        return data.get(position).id;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.tvObjectName = (TextView) convertView.findViewById(R.id.tvObjectName);
            holder.tvEventName = (TextView) convertView.findViewById(R.id.tvEventName);
            holder.tvDate = (TextView) convertView.findViewById(R.id.tvEventDate);
            holder.tvTime = (TextView) convertView.findViewById(R.id.tvEventTime);
            holder.image = (ImageView) convertView.findViewById(R.id.eventItemImage);


            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the Holder stored in their tag, so views are looked up once per
            // inflated row.
            holder = (Holder) convertView.getTag();
        }

            // Each event must have a non-null place, because its name is read here.
            holder.tvObjectName.setText(data.get(position).place.name);
            holder.tvEventName.setText(data.get(position).name);
            holder.tvDate.setText(data.get(position).event_from_date);
            holder.tvTime.setText(data.get(position).event_from_time);
            // Loads image_small into the row's image and shows the default event image if loading
            // fails. Each bind starts a new request, so a recycled row gets the image of the event
            // it now shows.
            ImageLoader.with(context).request().url().from(data.get(position).image_small).errorDrawable(R.drawable.default_event_small).load(holder.image);


        return convertView;
    }

    static class Holder {
        TextView tvObjectName;
        TextView tvEventName;
        TextView tvDate;
        TextView tvTime;
        ImageView image;

    }


}
