/*
 * Passes its URL and drawables to the static shared loader, so setSharedImageLoader must come
 * first; a non-lazy constructor with a URL loads at once.
 */
package com.github.ignition.core.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.github.ignition.support.images.remote.RemoteImageLoader;

/**
 * Stand-in for the ignition image view, written from the app's calls: an ImageView that shows
 * the picture at a URL through the one shared RemoteImageLoader, with a drawable shown while
 * there is no image and another one when the download fails.
 */
public class RemoteImageView extends ImageView {

    /** Told the URL once its image is shown. */
    public interface OnImageLoaded {
        void onImageLoaded(String url);
    }

    private static RemoteImageLoader sharedImageLoader;

    private String imageUrl;
    private Drawable noImageDrawable;
    private Drawable errorDrawable;

    public static void setSharedImageLoader(RemoteImageLoader loader) {
        sharedImageLoader = loader;
    }

    public RemoteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageView(Context context, String imageUrl, boolean lazyLoading) {
        this(context, imageUrl, null, null, lazyLoading);
    }

    public RemoteImageView(Context context, String imageUrl, Drawable temporaryImage,
            Drawable errorImage, boolean lazyLoading) {
        super(context);
        this.imageUrl = imageUrl;
        noImageDrawable = temporaryImage;
        errorDrawable = errorImage;
        if (!lazyLoading && imageUrl != null)
            loadImage();
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setNoImageDrawable(int resId) {
        noImageDrawable = getContext().getResources().getDrawable(resId);
    }

    public void setErrorDrawable(int resId) {
        errorDrawable = getContext().getResources().getDrawable(resId);
    }

    public void loadImage() {
        loadImage(null);
    }

    public void loadImage(OnImageLoaded callback) {
        sharedImageLoader.loadImage(imageUrl, this, noImageDrawable, errorDrawable, callback);
    }
}
