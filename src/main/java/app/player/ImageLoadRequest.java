/*
 * Tracks one artwork load bound to an ImageView: the url, the decode size, and which cache key was
 * loaded, shown or replaced by a placeholder.
 */
package app.player;

import android.widget.ImageView;

import java.lang.ref.WeakReference;
import kotlin.jvm.internal.Intrinsics;

public final class ImageLoadRequest {
    public final long generation;
    public final String url;
    /**
     * Held weakly so a pending request never keeps its view alive. Readers must check get() for
     * null.
     */
    public final WeakReference viewRef;
    public int decodeSize;
    /**
     * loadedKey is the wanted key. DeferredUiTask treats a request as settled once shownKey or
     * placeholderKey equals it.
     */
    public BitmapCacheKey loadedKey;
    public BitmapCacheKey placeholderKey;
    public BitmapCacheKey shownKey;
    public ViewAttachListener attachListener;
    public ImageLoadListener listener;

    public ImageLoadRequest(final ImageView imageView, final long timestamp, final String url, final int decodeSize) {
        Intrinsics.checkNotNullParameter(imageView, "view");
        Intrinsics.checkNotNullParameter(url, "url");
        this.generation = timestamp;
        this.url = url;
        this.decodeSize = decodeSize;
        this.viewRef = new WeakReference<>(imageView);
    }
}
