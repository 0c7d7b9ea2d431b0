/*
 * A string spinner adapter whose drop-down list leaves out the entry whose text equals the
 * select_value resource, so that placeholder can show as the closed spinner's value but not as a
 * choice.
 */
package app.zaldatec.com.drinkpick.custom;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;

public class ArrayAdapterWithSelection extends ArrayAdapter<String> {

    public ArrayAdapterWithSelection(final Context context, final int textViewResourceId, final String[] objects) {
        super(context, textViewResourceId, objects);
    }

    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Passing null instead of convertView builds a fresh view each time, so a hidden
        // placeholder view is never recycled for a real entry.
        final TextView v = (TextView) super.getDropDownView(position, null, parent);
        if(v.getText().equals(getContext().getString(R.string.select_value))) {
            // The placeholder entry is hidden from the drop-down list
            final TextView hidden = new TextView(getContext());
            hidden.setVisibility(View.GONE);
            return hidden;
        } else {
            return super.getDropDownView(position, null, parent);
        }
    }
}
