/*
 * Binds an array of saved payment cards to list rows that show the card brand and a masked number.
 * A press on a row's remove icon is reported, with the card and its position, to the listener
 * registered through setOnRemovePressed. The context must be an Activity, because rows are
 * inflated through its layout inflater.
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
import app.zaldatec.com.drinkpick.api.Classes.Card;

public class CardsAdapter extends ArrayAdapter<Classes.Card> {
    int layoutResourceId;
    Context context;
    /**
     * This is the same array passed to the ArrayAdapter super constructor, and getView reads rows
     * from it by position.
     */
    Card[] data = null;
    private OnRemovePressed mOnRemovePressed;

    public CardsAdapter(Context context, int layoutResourceId, Card[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        Holder holder;

        if (convertView == null) {
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            convertView = inflater.inflate(layoutResourceId, parent, false);

            holder = new Holder();
            holder.tvCardNumber = (TextView) convertView.findViewById(R.id.tvCardNumber);
            holder.tvCardholder = (TextView) convertView.findViewById(R.id.tvCardHolder);
            holder.imgRemove = (ImageView) convertView.findViewById(R.id.imgCardRemove);
            convertView.setTag(holder);
        } else {
            // A recycled row carries its Holder as a tag, so its views are looked up only once per
            // inflated row.
            holder = (Holder) convertView.getTag();
        }


        holder.tvCardholder.setText(data[position].card_brand);
        // Only the masked part comes from the card; the prefix in front of it is fixed text.
        holder.tvCardNumber.setText("**** **** **** **** " + data[position].card_masked_pan);

        // The listener is replaced on each bind, so a recycled row reports the card and position
        // it currently shows.
        holder.imgRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                RemovePresset(data[position], position);

            }
        });


        return convertView;
    }


    static class Holder {
        TextView tvCardNumber;
        TextView tvCardholder;
        ImageView imgRemove;
    }


    public void setOnRemovePressed(OnRemovePressed listener) {
        this.mOnRemovePressed = listener;
    }

    /**
     * Forwards the press only when a listener is set; without one the press is ignored.
     */
    public void RemovePresset(Card card, int position) {
        if (mOnRemovePressed != null) {
            mOnRemovePressed.onRemovePressed(card, position);
        }
    }

    public interface OnRemovePressed {
        public void onRemovePressed(Card card, int position);

    }

}
