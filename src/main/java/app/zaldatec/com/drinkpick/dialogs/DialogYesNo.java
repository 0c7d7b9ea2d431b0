/*
 * Shows a yes/no dialog with a title and message as soon as it is constructed; the cancelable flag
 * controls back and outside-touch dismissal. Each button runs its optional callback and then
 * cancels the dialog. A back or outside cancel runs neither callback.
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

public class DialogYesNo {
    Dialog dialog;
    TextView tvYes;
    TextView tvNo;

    public DialogYesNo(Context context, String title, String message, final Runnable yes, final Runnable no, boolean cancelable) {

        if (dialog != null && dialog.isShowing())
            return;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_dialog_yes_no);
        dialog.setCancelable(cancelable);
        dialog.setCanceledOnTouchOutside(cancelable);

        dialog.show();


        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        tvYes = dialog.findViewById(R.id.tvYes);
        tvNo = dialog.findViewById(R.id.tvNo);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        tvTitle.setText(title);
        TextView tvMessage = dialog.findViewById(R.id.tvMessage);
        tvMessage.setText(message);

        tvYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs before the cancel, so during the callback the dialog is still
                // showing.
                if (yes != null)
                    yes.run();

                dialog.cancel();
            }
        });

        tvNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null callback makes this button only close the dialog.
                if (no != null)
                    no.run();

                dialog.cancel();
            }
        });


    }
}
