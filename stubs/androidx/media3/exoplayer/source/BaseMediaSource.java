package androidx.media3.exoplayer.source;

import android.os.Handler;

import androidx.media3.common.MediaItem;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Media3's BaseMediaSource: a source of one media item and the listeners of its
// load events.
public abstract class BaseMediaSource {
    private final CopyOnWriteArrayList<EventDispatcher.Entry> eventListeners = new CopyOnWriteArrayList<>();

    public abstract MediaItem getMediaItem();

    public final void addEventListener(Handler handler, MediaSourceEventListener listener) {
        for (EventDispatcher.Entry entry : eventListeners) {
            if (entry.listener == listener) {
                return;
            }
        }
        eventListeners.add(new EventDispatcher.Entry(handler, listener));
    }

    public final EventDispatcher createEventDispatcher(int windowIndex, MediaPeriodId mediaPeriodId) {
        return new EventDispatcher(eventListeners, windowIndex, mediaPeriodId);
    }
}
