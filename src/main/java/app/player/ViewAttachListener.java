package app.player;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * Loads the image when its view is attached and releases the request when it is detached, so
 * off-screen views hold no load.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final ArtworkLoader cache;
    public final ImageLoadRequest request;

    public ViewAttachListener(final ArtworkLoader loader, final ImageLoadRequest request) {
        this.cache = loader;
        this.request = request;
    }

    @Override
    public void onViewAttachedToWindow(final View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        cache.enqueue(request);
    }

    @Override
    public void onViewDetachedFromWindow(final View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        cache.release(request);
    }
}
