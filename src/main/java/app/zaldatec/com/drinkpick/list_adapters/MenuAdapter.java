/*
 * Fills side-menu rows from a fixed array of menu items, each showing a label, a notification text
 * and an optional divider line. Rows are recycled through a holder stored in the view tag, so each
 * bind rewrites every view's text and visibility from the item at that position.
 */
package app.zaldatec.com.drinkpick.list_adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.custom.MenuItem;

public class MenuAdapter extends ArrayAdapter<MenuItem> {

    int layoutResourceId;
    MenuItem data[] = null;
    Context context;

    public MenuAdapter(Context context, int layoutResourceId, MenuItem[] data) {
        super(context, layoutResourceId, data);
        this.layoutResourceId = layoutResourceId;
        this.context = context;
        this.data = data;

    }

    @SuppressLint({"ViewHolder", "InflateParams"})
    @Override
    public View getView(int position, View row, ViewGroup parent) {

        MenuitemHolder holder;

        // Inflation and view lookup happen once per new row; a recycled row gets its holder back
        // from the tag.
        if (row == null) {


                //Get Layout
                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                row = inflater.inflate(layoutResourceId, parent, false);

                holder = new MenuitemHolder();

                holder.notificationText = row.findViewById(R.id.sideMenuItemNotification);
                holder.menuText = row.findViewById(R.id.sideMenuItemText);
                holder.viewSplitter = row.findViewById(R.id.viewSplitter);


                row.setTag(holder);

        } else {
            holder = (MenuitemHolder) row.getTag();
        }

        holder.menuText.setText(data[position].text);
        holder.notificationText.setText(data[position].notification_text);

        // Both branches set all three views because a recycled row may still carry the shown or
        // hidden state of another item. A hidden item collapses the whole row. A visible one shows
        // the divider only when is_line is true, e.g. visible with is_line false shows label and
        // notification but no line.
        if ( !data[position].visible ) {
            holder.menuText.setVisibility(View.GONE);
            holder.notificationText.setVisibility(View.GONE);
            holder.viewSplitter.setVisibility(View.GONE);
        }else {
            holder.menuText.setVisibility(View.VISIBLE);
            holder.notificationText.setVisibility(View.VISIBLE);
            holder.viewSplitter.setVisibility(View.GONE);
            holder.viewSplitter.setVisibility(data[position].is_line ? View.VISIBLE : View.GONE);
        }


        return row;
    }

    static class MenuitemHolder {
        TextView menuText;
        TextView notificationText;
        View viewSplitter;
    }

}
