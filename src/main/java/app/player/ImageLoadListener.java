package app.player;

import android.view.View;

/**
 * Queues the image again when its view changes size: the cache key holds the target size, so a
 * view laid out after binding (or resized) needs a load for its new size.
 */
public final class ImageLoadListener implements View.OnLayoutChangeListener {
    public final ArtworkLoader loader;
    public final ImageLoadRequest request;

    public ImageLoadListener(ArtworkLoader loader, ImageLoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        // Only a change of width or height queues the request again, since the cache key holds the
        // target size; a view that merely moves keeps its image.
        if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
            loader.enqueue(request);
        }
    }
}
