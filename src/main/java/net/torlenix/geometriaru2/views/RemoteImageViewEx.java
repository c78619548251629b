/*
 * Extends the ignition library's RemoteImageView and passes each constructor's arguments unchanged
 * to the parent, so images load from a URL just as in the parent.
 */
package net.torlenix.geometriaru2.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.github.ignition.core.widgets.RemoteImageView;

public class RemoteImageViewEx extends RemoteImageView{

    public RemoteImageViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RemoteImageViewEx(Context context, String imageUrl,
            boolean lazyLoading) {
        super(context, imageUrl, lazyLoading);
    }

    public RemoteImageViewEx(Context context, String imageUrl,
            Drawable temporaryImage, Drawable errorImage, boolean lazyLoading) {
        super(context, imageUrl, temporaryImage, errorImage, lazyLoading);
    }
    /**
     * Calls only the parent's dispatchDraw, so children draw exactly as in RemoteImageView.
     */
    @Override
    protected void dispatchDraw(Canvas canvas) {
    	super.dispatchDraw(canvas);
    }

}
