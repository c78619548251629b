/*
 * One image download tied weakly to a view and optionally to a progress bar. doInBackground tries
 * the persistent cache, then HTTP, and stores a fetched bitmap. onPostExecute records the result,
 * notifies the downloader, then the caller's callback. A progress update cancels the request once
 * its view or bar is collected.
 */
package com.redmadrobot.geometria.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;

class ImageRequest extends AFAsyncTask<Void, Integer, Bitmap> {

    private static final String TAG = "ImageRequest";

    public interface OnImageDownloaded {
        void onDownloaded(ImageRequest r);
    }

    /**
     * Weak, so a pending request does not keep a view alive.
     */
    protected WeakReference<ImageView> imageRef;
    protected WeakReference<ProgressBar> progressRef;
    protected String url;
    /**
     * Stays null on failure or cancellation, which the downloader treats as nothing to bind or
     * cache.
     */
    protected Bitmap bitmap;
    protected BitmapDownloader.Callback callback;

    private final PersistentCache persistentCache;
    private final OnImageDownloaded onImageDownloaded;
    private final BitmapDownloader bitmapDownloader;

    public ImageRequest(String url, ImageView image, OnImageDownloaded onDownloaded,
                        PersistentCache cache, BitmapDownloader.Callback callback,
                        BitmapDownloader bitmapDownloader) {
        this.url = url;
        imageRef = new WeakReference<ImageView>(image);
        persistentCache = cache;
        this.callback = callback;
        onImageDownloaded = onDownloaded;
        this.bitmapDownloader = bitmapDownloader;
    }

    /**
     * Catches OutOfMemoryError and logs the downloader's sizes, then returns any bitmap obtained
     * before the error, or null.
     */
    @Override
    protected Bitmap doInBackground(Void... params) {
        Bitmap bmp = null;
        try {
            bmp = persistentCache.get(url);
            if (bmp == null) {
                bmp = getContent(url);
                if (bmp != null) {
                    persistentCache.put(url, bmp);
                }
            }
        } catch (OutOfMemoryError err) {
            Log.e(TAG, bitmapDownloader.getInfo());
        }
        return bmp;
    }

    /**
     * The downloader is told first, so the view and memory cache are updated before the callback
     * fires. The callback may get a null view.
     */
    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        bitmap = result;
        onImageDownloaded.onDownloaded(this);
        if (callback != null) {
            if (bitmap != null) {
                callback.onImageLoaded(imageRef.get(), url);
            } else {
                callback.onImageError(imageRef.get(), url);
            }
        }
    }

    /**
     * When the view or bar is gone, the request cancels itself and reports with no bitmap so the
     * next queued request starts. Without a bar nothing is shown.
     */
    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);

        if (imageRef.get() == null) {
            cancel(false);
            onImageDownloaded.onDownloaded(this);
            return;
        }

        if (progressRef == null) {
            return;
        }

        ProgressBar pb;
        if ((pb = progressRef.get()) == null) {
            cancel(false);
            onImageDownloaded.onDownloaded(this);
        } else {
            pb.setProgress(values[0]);
        }
    }

    /**
     * Reads the body in 1000-byte chunks into a buffer that starts at 50000 bytes, then decodes it
     * in one go. Returns null on a bad URL, an I/O error, undecodable data or cancellation.
     */
    public Bitmap getContent(String url) {
        URL imageUrl;
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        Bitmap bmp = null;
        try {

            ByteArrayBuffer baf = new ByteArrayBuffer(50000);
            imageUrl = new URL(url);
            urlConnection = (HttpURLConnection) imageUrl.openConnection();
            urlConnection.connect();
            inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1000];
            int count;
            int length = urlConnection.getContentLength();
            long total = 0;
            while (true) {
                count = inputStream.read(buffer);
                if (count == -1) {
                    break;
                }
                // Checked after each read. The finally block still runs after this return.
                if (isCancelled()) {
                    urlConnection.disconnect();
                    inputStream.close();
                    return null;
                }
                total += count;
                if (progressRef != null) {
                    // Percent of the reported length, e.g. 5000 of 20000 bytes gives 25.
                    int progress = (int) (total / (double) length * 100);
                    publishProgress(progress);
                }
                baf.append(buffer, 0, count);
            }
            bmp = BitmapFactory.decodeByteArray(baf.toByteArray(), 0,
                    baf.length());
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return bmp;

    }
}
