/*
 * Lets the user switch between app type 1 (the drink option) and type 2 (the pick option) and
 * saves the choice on the server. ShowUpdateDialog opens the dialog with the current type
 * highlighted in red. Tapping an option only changes the highlight and selected_app_type. Apply
 * sends the selection through a BackgroundWorker. On success it updates the stored user JSON, the
 * in-memory user data, the menu label and the map activity's state, then closes the dialog. On
 * error it shows a toast and leaves the dialog open.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import app.zaldatec.com.drinkpick.ActivityMap;
import app.zaldatec.com.drinkpick.BackgroundWorker;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;

public class DialogUpdateMode {
    ActivityMap map;
    Context context;


    /**
     * Holds 1 or 2 while the dialog is open; it starts from ShowUpdateDialog's argument and is
     * what Apply sends.
     */
    int selected_app_type;
    private Dialog dialog;
    TextView tvDrink;
    TextView tvPick;
    TextView tvApply;
    Classes.CreateUserResponse appTypeResponse;
    SimpleResponse response;


    public DialogUpdateMode(Context context, ActivityMap map) {
        this.context = context;
        this.map = map;
    }

    public void ShowUpdateDialog(int app_type) {


        // Does nothing while this instance's dialog is still showing.
        if (dialog != null && dialog.isShowing())
            return;

        this.selected_app_type = app_type;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_update_your_mode);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        tvDrink = dialog.findViewById(R.id.tvDrink);
        tvPick = dialog.findViewById(R.id.tvPick);
        tvApply = dialog.findViewById(R.id.tvApply);


        // Any value other than 1 highlights the pick option.
        SetAppType(selected_app_type);


        tvDrink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_app_type = 1;
                SetAppType(selected_app_type);
            }
        });


        tvPick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selected_app_type = 2;
                SetAppType(selected_app_type);
            }
        });


        tvApply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stays disabled until the reply arrives, so a second tap cannot start another
                // request; it is re-enabled whether the reply is an error or not.
                tvApply.setEnabled(false);

                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        appTypeResponse = map.globalApplicationClass.api.SetAppType(map.globalApplicationClass.userResponse.userData.hash, selected_app_type, map.globalApplicationClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        tvApply.setEnabled(true);

                        if (appTypeResponse.response.error) {
                            Tools.Toast(map, map.getString(R.string.toast_server_returned_error));
                        } else {

                            // Stores the user JSON returned by the server before the in-memory
                            // copy is changed.
                            map.globalApplicationClass.localStorage.SaveUserData(appTypeResponse.userData.user_json_string);

                            // Only the option field of the in-memory user is changed here, rather
                            // than replacing the whole user object with the server's data.
                            map.globalApplicationClass.userResponse.userData.app_type.option = selected_app_type;
                            // The menu label follows the type only once the server has stored it.
                            setMenuAppTypeLabels(selected_app_type);

                            // Switching to type 2 clears the in-memory current place.
                            if (selected_app_type == 2) {
                                map.globalApplicationClass.userResponse.userData.current_place = null;
                            }

                            // Resets the active pick count to 0 before the user display is
                            // refreshed.
                            map.SetActivePickCount(0);
                            map.ShowUser();

                            if (map != null && map.googleMap != null)
                                map.last_checked_location = null;

                            dialog.cancel();
                        }
                    }
                }, null);

            }
        });
    }

    /**
     * Sets the label of menu item 2 for the given type: option 1 gets the drinking-buddies text
     * and any other option gets the people text. It then refreshes the adapter and list view so
     * the new label is drawn.
     */
    public void setMenuAppTypeLabels(int option) {
        if (option == 1) {
            map.menuAdapter.getItem(2).text = map.getString(R.string.menu_drinking_buddies);
        } else {
            map.menuAdapter.getItem(2).text = map.getString(R.string.menu_people);
        }
        map.menuAdapter.notifyDataSetChanged();
        map.lvMenuItems.invalidate();
    }

    /**
     * Only recolours the two choices: type 1 makes drink red and pick gray, and any other value
     * does the reverse.
     */
    private void SetAppType(int type) {
        if (type == 1) {
            tvDrink.setTextColor(ContextCompat.getColor(context, R.color.text_red));
            tvPick.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
        } else {
            tvDrink.setTextColor(ContextCompat.getColor(context, R.color.text_gray));
            tvPick.setTextColor(ContextCompat.getColor(context, R.color.text_red));
        }
    }


}
