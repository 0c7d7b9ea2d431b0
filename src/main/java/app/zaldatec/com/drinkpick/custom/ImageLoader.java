/*
 * Downloads a bitmap on a new background thread as soon as it is constructed, then sets it on the
 * ImageView on the UI thread. If Tools.getBitmapFromURL returns null, it shows errorImage instead.
 */
package app.zaldatec.com.drinkpick.custom;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import app.zaldatec.com.drinkpick.Tools;

public class ImageLoader {
    Bitmap bmp;
    public ImageLoader(final Context context, final String url, final ImageView imgView, final int errorImage){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The context must be an Activity, since the result is posted through
                // runOnUiThread.
                bmp = Tools.getBitmapFromURL(url);
                ((Activity)context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bmp==null)
                            imgView.setImageResource(errorImage);
                        else {
                            imgView.setImageBitmap(bmp);
                        }
                    }
                });
            }
        }).start();
    }
}
