package app.player;

import android.view.View;
import kotlin.jvm.internal.Intrinsics;

/**
 * Ties an artwork request to its view's window attachment: attaching queues the load with the
 * ArtworkLoader, and detaching releases it.
 */
public final class ViewAttachListener implements View.OnAttachStateChangeListener {
    public final ArtworkLoader loader;
    public final ImageLoadRequest request;

    public ViewAttachListener(final ArtworkLoader loader, final ImageLoadRequest request) {
        this.loader = loader;
        this.request = request;
    }

    @Override
    public void onViewAttachedToWindow(final View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        // The request is queued again each time the view attaches, for example when a recycled
        // view scrolls back into view.
        loader.enqueue(request);
    }

    @Override
    public void onViewDetachedFromWindow(final View view) {
        Intrinsics.checkNotNullParameter(view, "v");
        loader.release(request);
    }
}
