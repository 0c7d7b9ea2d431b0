/*
 * Runs one Runnable on a new thread and then a second on the thread that constructed the object,
 * covering the screen with a non-cancelable loading dialog and an indeterminate spinner while a
 * Context is given. All the work starts in the constructor, so creating the object is the only
 * call needed. The dialog is dismissed before the UI Runnable runs, and either Runnable may be
 * null.
 */
package app.zaldatec.com.drinkpick;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

public class BackgroundWorker
{
    /**
     * Created at field initialisation, so it binds to the Looper of the constructing thread; a
     * thread without a Looper throws here, which is why callers build this on the main thread.
     */
    Handler mHandler= new Handler();
    Context context;
    Dialog dialog;
    ProgressBar progressBar;

    public BackgroundWorker(final Runnable background, final Runnable UI, final Context context)
    {
        this.context=context;

        if (this.context!=null)
        {
            dialog = new Dialog(this.context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.dialog_loading);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
            // Transparent window background so only the spinner layout shows, not a dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            progressBar = (ProgressBar) dialog.findViewById(R.id.progressBar);

            if (progressBar != null)
            {
                progressBar.setVisibility(View.VISIBLE);
                progressBar.setIndeterminate(true);
                // MULTIPLY tints the spinner's drawable with the red colour resource.
                progressBar.getIndeterminateDrawable().setColorFilter(ContextCompat.getColor(this.context,R.color.red), PorterDuff.Mode.MULTIPLY);
            }
        }

        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (background!=null)
                    background.run();

                mHandler.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // isShowing is checked so a dialog already dismissed elsewhere is not
                        // cancelled again.
                        if (context!=null && dialog!=null && dialog.isShowing())
                        {
                            dialog.cancel();
                            dialog=null;
                        }

                        if (UI!=null)
                            UI.run();
                    }
                });

            }
        }).start();
    }

}
