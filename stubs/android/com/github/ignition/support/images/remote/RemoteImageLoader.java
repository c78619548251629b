/*
 * Shows the no-image drawable, tags the view with the URL, fetches on a three-thread pool and
 * posts back to the main looper. The result is dropped if the view's tag has changed. A null URL
 * shows the error drawable at once.
 */
package com.github.ignition.support.images.remote;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.github.ignition.core.widgets.RemoteImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ignition image loader, written from the app's calls: it downloads a URL off
 * the main thread, decodes it and shows the bitmap in the view that asked for it, unless the
 * view has been given another URL meanwhile. The no-image drawable shows until then, the error
 * drawable when the download or the decoding fails.
 */
public class RemoteImageLoader {
    private static final String TAG = "RemoteImageLoader";

    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    private final Handler handler = new Handler(Looper.getMainLooper());

    public RemoteImageLoader(Context context) {
    }

    public void loadImage(final String url, final RemoteImageView view, Drawable noImage,
            final Drawable error, final RemoteImageView.OnImageLoaded callback) {
        view.setImageDrawable(noImage);
        view.setTag(url);
        if (url == null) {
            view.setImageDrawable(error != null ? error : noImage);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = download(url);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!url.equals(view.getTag()))
                            return;
                        if (bitmap == null) {
                            view.setImageDrawable(error);
                        } else {
                            view.setImageBitmap(bitmap);
                            if (callback != null)
                                callback.onImageLoaded(url);
                        }
                    }
                });
            }
        });
    }

    private static Bitmap download(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            Log.d(TAG, "cannot load " + url + ": " + e);
            return null;
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
