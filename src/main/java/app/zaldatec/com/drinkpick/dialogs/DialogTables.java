/*
 * Shows a dialog listing the tables of the user's current place and reports the one the user taps.
 * The list is filled after the dialog appears, once a BackgroundWorker has loaded the tables from
 * the API. A tap or a load error closes the dialog with dismiss. The caller's cancel listener
 * therefore runs only when the user cancels with back or an outside touch, and only if the dialog
 * is cancelable.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.BackgroundWorker;
import app.zaldatec.com.drinkpick.GlobalAppClass;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.list_adapters.TablesSimpleAdapter;

public class DialogTables {

    private ListView lvTables;
    private TextView btnAction;
    private TextView tvText;
    private Dialog dialog;

    private Classes.TablesResponse tablesResponse;
    private TablesSimpleAdapter tablesAdapter;


    /**
     * Receives the tapped row's position and the table at that position in the loaded list.
     */
    public interface OnListViewItemClickListener {
        void ItemClickListener(int position, Classes.Table table);
    }

    public DialogTables(final Context context,final GlobalAppClass globalAppClass, boolean canceble, final OnListViewItemClickListener onListViewItemClickListener, DialogInterface.OnCancelListener dismissListener ) {
        if (dialog != null && dialog.isShowing())
            return;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_tables);
        dialog.setCancelable(canceble);
        dialog.setCanceledOnTouchOutside(canceble);

        dialog.show();


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        lvTables = dialog.findViewById(R.id.lvTables);

        lvTables.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The position indexes tablesResponse.data directly; this works because the
                // adapter is built from the same list in the same order, and rows exist only after
                // it is loaded.
                onListViewItemClickListener.ItemClickListener(i, tablesResponse.data.get(i));
                CloseDialog();
            }
        });


        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                tablesResponse = globalAppClass.api.GetTablesForMyCurrentPlace(globalAppClass.userResponse.userData.hash, globalAppClass.api_token);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // On an error response the message is shown and the dialog closes, so the caller
                // gets no item callback.
                if (tablesResponse.response.error) {
                    Tools.Toast(context, tablesResponse.response.message);
                    CloseDialog();
                } else {
                    // The array is sized to the list, so toArray fills it and keeps the list
                    // order.
                    tablesAdapter = new TablesSimpleAdapter(context, R.layout.layout_lv_table_simple, tablesResponse.data.toArray(new Classes.Table[tablesResponse.data.size()]));
                    lvTables.setAdapter(tablesAdapter);
                }

            }
        }, context);

        // Because CloseDialog uses dismiss, selecting a table or failing to load does not trigger
        // this cancel listener.
        dialog.setOnCancelListener(dismissListener);
    }


    /**
     * Clears the dialog reference after dismissing, so a second call does nothing.
     */
    private void CloseDialog() {

        if (dialog != null) {
            if (dialog.isShowing())
                dialog.dismiss();

            dialog = null;
            tvText = null;
            btnAction = null;
        }

    }


}
