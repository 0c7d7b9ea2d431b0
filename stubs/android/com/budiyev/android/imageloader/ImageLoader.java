// Stand-in for budiyev's ImageLoader: downloads an image on a background thread and shows it in a view.
package com.budiyev.android.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageLoader {
    // The last url asked for per view, so a recycled view shows only its latest image.
    private static final Map<ImageView, String> latest = new WeakHashMap<>();
    private String url;
    private int errorDrawable;

    public static ImageLoader with(Context context) {
        return new ImageLoader();
    }

    public ImageLoader request() { return this; }
    public ImageLoader url() { return this; }

    public ImageLoader from(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader errorDrawable(int resId) {
        errorDrawable = resId;
        return this;
    }

    public void load(final ImageView view) {
        final String src = url;
        final int error = errorDrawable;
        synchronized (latest) { latest.put(view, src); }
        new Thread(() -> {
            Bitmap bmp = null;
            try (InputStream in = new URL(src).openStream()) {
                bmp = BitmapFactory.decodeStream(in);
            } catch (Exception e) { }
            final Bitmap result = bmp;
            new Handler(Looper.getMainLooper()).post(() -> {
                synchronized (latest) { if (latest.get(view) != src) return; }
                if (result != null) view.setImageBitmap(result);
                else if (error != 0) view.setImageResource(error);
            });
        }).start();
    }
}
