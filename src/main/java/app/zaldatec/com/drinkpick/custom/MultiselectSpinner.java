package app.zaldatec.com.drinkpick.custom;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.LinkedList;
import java.util.List;

/**
 * Spinner that opens a multiple-choice list and shows the chosen items, comma separated.
 * submitRunnable, when set, runs after the choice is confirmed.
 */
public class MultiselectSpinner extends AppCompatSpinner {
    public Runnable submitRunnable;
    String[] items = new String[0];
    boolean[] selection = new boolean[0];
    ArrayAdapter<String> adapter;
    /** Text colour of the shown item; 0 keeps the layout's own. */
    int textColor = 0;

    public MultiselectSpinner(Context context) {
        super(context);
        SetResource(android.R.layout.simple_spinner_item);
    }

    public MultiselectSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        SetResource(android.R.layout.simple_spinner_item);
    }

    public void SetResource(int layout) {
        adapter = new ArrayAdapter<String>(getContext(), layout) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                if (textColor != 0) v.setTextColor(textColor);
                return v;
            }
        };
        setAdapter(adapter);
        Refresh();
    }

    /**
     * Keeps the array itself, so entries filled in after this call are shown when the list opens.
     * Clears the selection.
     */
    public void setItems(String[] items) {
        this.items = items;
        selection = new boolean[items.length];
        Refresh();
    }

    /**
     * Selects exactly the given positions; positions outside the items are skipped.
     */
    public void setSelectionArray(List<Integer> selected) {
        selection = new boolean[items.length];
        for (int index : selected) {
            if (index >= 0 && index < selection.length) selection[index] = true;
        }
        Refresh();
    }

    /**
     * A new list of the selected positions, in ascending order.
     */
    public List<Integer> getSelectedIndicies() {
        List<Integer> selected = new LinkedList<>();
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) selected.add(i);
        }
        return selected;
    }

    @Override
    public boolean performClick() {
        final boolean[] pending = selection.clone();
        new AlertDialog.Builder(getContext())
                .setMultiChoiceItems(items, pending, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        pending[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        selection = pending;
                        Refresh();
                        if (submitRunnable != null) submitRunnable.run();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return true;
    }

    private void Refresh() {
        String text = "";
        for (int i = 0; i < selection.length; i++) {
            if (selection[i]) text += (text.length() == 0 ? "" : ", ") + items[i];
        }
        adapter.clear();
        adapter.add(text);
        adapter.notifyDataSetChanged();
    }
}
