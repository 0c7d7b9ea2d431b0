/*
 * Opens a dialog that downloads an image from a URL and shows it in a rounded view. The
 * constructor shows the dialog at once and starts a BackgroundWorker. The first Runnable fetches
 * the bitmap with Tools.getBitmapFromURL, and the second puts it on screen. Tapping OK or a failed
 * download ends in CloseDialog.
 */
package app.zaldatec.com.drinkpick.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.zaldatec.com.drinkpick.BackgroundWorker;
import app.zaldatec.com.drinkpick.R;
import app.zaldatec.com.drinkpick.Tools;
import app.zaldatec.com.drinkpick.custom.RoundedImageView;

public class DialogImage {

    private Context context;

    private Dialog dialog;
    private Bitmap bmp;
    private TextView btnAction;
    private RoundedImageView imgView;

    /**
     * Each instance shows one image; the URL is logged before the dialog is built.
     */
    public DialogImage(Context context, String url) {

        if(dialog != null && dialog.isShowing())
            return;

        this.context = context;
        Log.e("DIP-API", "Image loader: " + url);
        dialog = new Dialog(this.context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_image);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        btnAction = (TextView) dialog.findViewById(R.id.tvOk);
        imgView = (RoundedImageView) dialog.findViewById(R.id.image);

        new BackgroundWorker(new Runnable() {
            @Override
            public void run() {
                // A null bmp after this Runnable is treated as a failed download by the second
                // Runnable.
                bmp = Tools.getBitmapFromURL(url);
            }
        }, new Runnable() {
            @Override
            public void run() {
                // A failed download shows an error toast and closes the dialog instead of leaving
                // it empty. A dialog closed with OK before the download ended is left closed.
                if (dialog == null)
                    return;
                if (bmp == null) {
                    Tools.Toast(context, context.getString(R.string.toast_server_returned_error));
                    CloseDialog();
                } else {
                    imgView.setImageBitmap(bmp);
                }
            }
        }, context);

        btnAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CloseDialog();
            }
        });

    }

    /**
     * Cancels the dialog if it is still showing and drops the dialog, button, bitmap and view
     * references. After that dialog is null, which the download handler checks, and a second call
     * does nothing.
     */
    private void CloseDialog() {
        if(dialog != null) {
            if(dialog.isShowing())
                dialog.cancel();

            dialog = null;
            btnAction = null;
            bmp = null;
            imgView = null;
        }
    }

}
