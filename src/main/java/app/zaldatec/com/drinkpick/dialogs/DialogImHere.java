/*
 * Asks the user which of a given list of places they are at and reports the choice to the server.
 * ShowDialog builds a non-cancelable dialog listing the places, and tapping a row stores it in
 * selected_place. The Yes button sends that place through api.SetUserInPlace on a
 * BackgroundWorker. When the response has no error, it records the place as the user's current
 * place and closes; No just closes. IsVisible lets callers check whether the dialog is on screen.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.content.Context;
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
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.list_adapters.ImHereAdapterList;

import java.util.List;

public class DialogImHere {

    Context context;
    GlobalAppClass globalAppClass;

    Dialog dialog;
    ListView lvPlaces;
    ImHereAdapterList imHereAdapterList;
    SimpleResponse checkResponse;
    TextView tvImHere;
    TextView tvNo;
    List<Classes.Place> places;
    public Classes.Place selected_place;

    public DialogImHere(Context context, GlobalAppClass globalAppClass) {
        this.context = context;
        this.globalAppClass = globalAppClass;
    }

    public boolean IsVisible() {
        if(dialog == null)
            return false;
        return dialog.isShowing();
    }

    public void ShowDialog(List<Classes.Place> favoritePlaces) {
        // places is replaced even when the call returns early below because the dialog is already
        // showing; the list on screen is not rebuilt in that case.
        places = favoritePlaces;

        if (dialog != null && dialog.isShowing())
            return;

        selected_place = null;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_where_are_you);
        // Back and outside taps are disabled, so the dialog closes only through No or a successful
        // Yes.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        lvPlaces = (ListView) dialog.findViewById(R.id.lvObjects);
        tvImHere = (TextView) dialog.findViewById(R.id.tvYes);
        tvNo = (TextView) dialog.findViewById(R.id.tvNo);

        // The adapter gets the same list passed in, so row positions match indexes into
        // favoritePlaces.
        imHereAdapterList = new ImHereAdapterList(context, R.layout.layout_lv_simple_check_item, favoritePlaces);

        lvPlaces.setAdapter(imHereAdapterList);
        lvPlaces.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        lvPlaces.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // selected_place is cleared when the dialog is built, so only a choice from this
                // showing passes the null check below.
                if(position >= 0) {
                    selected_place = favoritePlaces.get(position);
                }

            }
        });

        tvImHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(selected_place == null) {
                    Tools.Toast(context, context.getString(R.string.toast_no_place_selected));
                    return;
                }

                // Disabled while the request runs so a second tap cannot send another one; the
                // result handler re-enables it whatever the outcome.
                tvImHere.setEnabled(false);
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the user's hash, the chosen place id and the API token held by
                        // globalAppClass; the result is stored in checkResponse for the second
                        // Runnable.
                        checkResponse = globalAppClass.api.SetUserInPlace(globalAppClass.userResponse.userData.hash, selected_place.id, globalAppClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        tvImHere.setEnabled(true);
                        // On error the dialog stays open with the same selection so the user can
                        // try again.
                        if(checkResponse.error) {
                            Tools.Toast(context, context.getString(R.string.toast_server_returned_error));
                        } else {
                            globalAppClass.userResponse.userData.current_place = selected_place;
                            dialog.cancel();
                        }
                    }
                }, context);

            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

    }
}
