/*
 * Shows a one-button message dialog as soon as it is constructed, with the cancelable flag
 * controlling back and outside-touch dismissal. Pressing the button runs the optional callback,
 * then closes the dialog and drops its references.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.R;

public class DialogOK {
    private Dialog dialog;
    private TextView btnAction;
    private TextView tvText;

    public DialogOK(final Context context, String message, final Runnable btnOk, boolean canceble) {
        if (dialog != null && dialog.isShowing())
            return;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_ok);
        dialog.setCancelable(canceble);
        dialog.setCanceledOnTouchOutside(canceble);

        dialog.show();




        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        tvText = dialog.findViewById(R.id.tvTitle);
        btnAction = dialog.findViewById(R.id.tvOk);
        tvText.setText(message);


        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback is allowed; the button then only closes the dialog.
                if(btnOk!=null)
                    btnOk.run();
                CloseDialog();
            }
        });


    }


    /**
     * After the dialog is cancelled, its references are cleared, so a later call finds the dialog
     * null and does nothing.
     */
    private void CloseDialog() {

        if (dialog != null) {
            if (dialog.isShowing())
                dialog.cancel();

            dialog = null;
            tvText = null;
            btnAction=null;
        }

    }






}
