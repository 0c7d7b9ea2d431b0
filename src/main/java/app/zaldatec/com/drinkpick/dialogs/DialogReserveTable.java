/*
 * Shows a cancelable dialog for booking one table, with two date-time fields and a reservation
 * button. The button sends the user hash, table id, both field texts and the API token through a
 * BackgroundWorker. The server's reply is handed to the second Runnable through the simpleResponse
 * field. On success the dialog closes and the activity switches to its active reservations tab; on
 * error the server message is shown and the dialog stays open.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import app.zaldatec.com.drinkpick.ActivityReserveTable;
import app.zaldatec.com.drinkpick.BackgroundWorker;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.api.Classes;
import app.zaldatec.com.drinkpick.api.SimpleResponse;
import app.zaldatec.com.drinkpick.custom.DateTimeInputMask;

public class DialogReserveTable {

    private Dialog dialog;
    /**
     * Supplies the dialog's context and globalAppClass, which holds the API client, the signed-in
     * user's hash and the API token.
     */
    private ActivityReserveTable main;
    private SimpleResponse simpleResponse;
    private Button btnMakeReservation;
    private EditText etReservationFrom;
    private EditText etReservationTo;
    private Classes.Table selectedTable;

    public DialogReserveTable(final ActivityReserveTable main, final Classes.Table table) {
        if (dialog != null && dialog.isShowing())
            return;

        this.main = main;
        selectedTable = table;


        dialog = new Dialog(main);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_make_reservation);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.show();


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        etReservationFrom = dialog.findViewById(R.id.etFromDateTime);
        etReservationTo = dialog.findViewById(R.id.etToDateTime);


        // Each mask object is attached to its field and not kept by this class.
        new DateTimeInputMask(etReservationFrom);
        new DateTimeInputMask(etReservationTo);

        btnMakeReservation = dialog.findViewById(R.id.btnMakeReservation);
        btnMakeReservation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The first Runnable makes the request and the second reads its result, so
                // simpleResponse must be set before the second one runs.
                new BackgroundWorker(new Runnable() {
                    @Override
                    public void run() {
                        // The field texts are sent exactly as entered; the table id comes from the
                        // constructor argument.
                        simpleResponse = main.globalAppClass.api.MakeTableReservation(main.globalAppClass.userResponse.userData.hash, table.id, etReservationFrom.getText().toString(), etReservationTo.getText().toString(), main.globalAppClass.api_token);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // On error the dialog stays open, so the user can change the times and
                        // press the button again.
                        if (simpleResponse.error) {
                            Tools.Toast(main, simpleResponse.message);
                        } else {
                            dialog.cancel();
                            main.setActiveTab("activeReservations");

                        }

                    }
                }, main);


            }
        });


    }
}
