/*
 * Binds image views to URLs and fills them from a soft memory cache or through one ImageRequest
 * per view. binding keeps each view's latest URL, so a finished download only reaches a view still
 * bound to it. requests holds the running request per view and requestsQueue the waiting ones, and
 * flushTask starts one waiting request after each enqueue, replacement and completion. While a
 * list scrolls, finished bitmaps wait in bitmapsForIdle until scrolling goes idle. All view-keyed
 * maps are weak, so collected views drop out.
 */
package com.redmadrobot.geometria.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class BitmapDownloader {
    private static final String TAG = "BitmapDownloader";
    /**
     * Created once by getInstance and shared by all callers.
     */
    private static BitmapDownloader instance;
    private final Map<String, SoftReference<Bitmap>> memCache;
    private final PersistentCache persistentCache;
    private final Map<ImageView, String> binding;
    private final Map<ImageView, ImageRequest> requests = new WeakHashMap<ImageView, ImageRequest>();
    private final Map<ImageView, ImageRequest> requestsQueue = new WeakHashMap<ImageView, ImageRequest>();
    /**
     * Also reached when a request gives up without a bitmap, so the next queued request still
     * starts.
     */
    private final ImageRequest.OnImageDownloaded onRequestComplete = new ImageRequest.OnImageDownloaded() {
        @Override
        public void onDownloaded(ImageRequest r) {
            // bind
            ImageView image = r.imageRef.get();
            if (image != null) {
                String bndUrl = binding.get(image);
                // e.g. a row bound to A then rebound to B ignores A's result, but A's bitmap is
                // still cached.
                if (bndUrl != null && bndUrl.equals(r.url)) {
                    // view was not reused
                    setImageBitmap(image, r.bitmap);
                }
            }
            if (r.bitmap != null) {
                memCache.put(r.url, new SoftReference<Bitmap>(r.bitmap));
            }
            requests.remove(image);

            // execute next request
            flushTask();
        }
    };
    /**
     * A later bitmap for the same view replaces the earlier one.
     */
    private final Map<ImageView, Bitmap> bitmapsForIdle;
    /**
     * Starts at 0, which equals SCROLL_STATE_IDLE, so bitmaps apply at once until a scroll state
     * is reported.
     */
    private int scrollState;

    public static synchronized BitmapDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new BitmapDownloader(context);
        }
        return instance;
    }

    private BitmapDownloader(Context context) {
        persistentCache = PersistentCache.getInstance(context);
        // All access goes through a synchronized wrapper around the size-bounded BitmapCache.
        memCache = Collections.synchronizedMap(new BitmapCache());
        binding = new WeakHashMap<ImageView, String>();
        bitmapsForIdle = new WeakHashMap<ImageView, Bitmap>();
    }

    public void clear() {
        memCache.clear();
    }

    /**
     * Any non-idle state defers new bitmaps. Reaching idle applies every deferred bitmap and
     * empties the map.
     */
    public void onScrollStateChanged(int state) {
        scrollState = state;
        if (state == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            for (ImageView view : bitmapsForIdle.keySet()) {
                view.setImageBitmap(bitmapsForIdle.get(view));
            }
            bitmapsForIdle.clear();
        }
    }

    public interface Callback {
        void onImageLoaded(ImageView image, String url);

        void onImageError(ImageView image, String url);
    }

    /**
     * Drops the view's deferred bitmap first so it cannot later overwrite the new binding. On a
     * cache hit the bitmap and callback apply at once, even while scrolling. Otherwise the view is
     * blanked, a running request for the same URL is kept, one for another URL is cancelled, and a
     * new request is enqueued.
     */
    public void bind(ImageView imageView, String url, Callback callback) {
        binding.put(imageView, url);
        bitmapsForIdle.remove(imageView);

        Bitmap bmp = null;
        // A reference cleared by the collector counts as a miss.
        SoftReference<Bitmap> sr = memCache.get(url);
        if (sr != null) bmp = sr.get();
        if (bmp != null) {
            // image found in memory cache
            imageView.setImageBitmap(bmp);
            if (callback != null) {
                callback.onImageLoaded(imageView, url);
            }
        } else {
            // image not downloaded yet, schedule async download task
            imageView.setImageBitmap(null);
            ImageRequest currReq = requests.get(imageView);
            if (currReq != null) {
                if (currReq.url.equals(url)) {
                    // already downloading, do nothing
                    return;
                } else {
                    currReq.cancel(false);
                    // start the next queued request
                    flushTask();
                }
            }
            ImageRequest r = new ImageRequest(url, imageView, onRequestComplete, persistentCache, callback, this);
            requests.put(imageView, r);
            executeTask(r);
        }
    }

    /**
     * Same flow as the three-argument bind. The bar is also reset to 0 for each new download and
     * handed to the request.
     */
    public void bind(ImageView imageView, ProgressBar progress, String url, Callback callback) {

        binding.put(imageView, url);
        bitmapsForIdle.remove(imageView);

        Bitmap bmp = null;
        SoftReference<Bitmap> sr = memCache.get(url);
        if (sr != null) bmp = sr.get();
        if (bmp != null) {
            // image found in memory cache
            imageView.setImageBitmap(bmp);
            if (callback != null) {
                callback.onImageLoaded(imageView, url);
            }
        } else {
            // image not downloaded yet, schedule async download task
            imageView.setImageBitmap(null);
            ImageRequest currReq = requests.get(imageView);
            if (currReq != null) {
                if (currReq.url.equals(url)) {
                    // already downloading, do nothing
                    return;
                } else {
                    progress.setProgress(0);
                    currReq.cancel(false);
                    // start the next queued request
                    flushTask();
                }
            } else {
                progress.setProgress(0);
            }
            ImageRequest r = new ImageRequest(url, imageView, onRequestComplete, persistentCache, callback, this);
            // Held weakly. If the bar is collected, the request cancels itself at its next
            // progress update.
            r.progressRef = new WeakReference<ProgressBar>(progress);
            requests.put(imageView, r);
            executeTask(r);
        }

    }

    /**
     * Cancels and drops the running request and drops a queued one; the binding and any deferred
     * idle bitmap stay.
     */
    public void unbind(ImageView image) {
        // Does not call flushTask, so no queued request starts from this call.
        ImageRequest r = requests.get(image);
        if (r != null) {
            r.cancel(false);
            requests.remove(image);
        }
        requestsQueue.remove(image);
    }

    /**
     * Applies at once only when idle; otherwise the bitmap waits for onScrollStateChanged.
     */
    private void setImageBitmap(ImageView view, Bitmap bmp) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            view.setImageBitmap(bmp);
            bitmapsForIdle.remove(view);
        } else {
            bitmapsForIdle.put(view, bmp);
        }
    }

    /**
     * If the view was already collected, the key is null.
     */
    private void executeTask(ImageRequest task) {
        requestsQueue.put(task.imageRef.get(), task);
        flushTask();
    }

    /**
     * Runs at most one queued request per call. The WeakHashMap iterator picks the first key,
     * which need not be the oldest.
     */
    private void flushTask() {
        Set<ImageView> keys = requestsQueue.keySet();
        if (!keys.isEmpty()) {
            ImageView key = keys.iterator().next();
            ImageRequest task = requestsQueue.get(key);
            requestsQueue.remove(key);
            task.execute();
        }
    }

    /**
     * Used in ImageRequest's out-of-memory log. The sizes are entry counts, not bytes.
     */
    public String getInfo() {
        return String.format(
                "mem cache size: %d, curr requests map size: %d, requests queue size: %d",
                memCache.size(), requests.size(), requestsQueue.size());
    }

}
