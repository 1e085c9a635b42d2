package androidx.media3.exoplayer.source;

import android.os.Handler;

import androidx.media3.common.util.Consumer;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Media3's MediaSourceEventListener.EventDispatcher: the window index and the period
// the events are about; each listener hears them on its own handler.
public final class EventDispatcher {
    public final int windowIndex;
    public final MediaPeriodId mediaPeriodId;
    private final CopyOnWriteArrayList<Entry> listeners;

    public EventDispatcher(CopyOnWriteArrayList<Entry> listeners, int windowIndex, MediaPeriodId mediaPeriodId) {
        this.listeners = listeners;
        this.windowIndex = windowIndex;
        this.mediaPeriodId = mediaPeriodId;
    }

    public void dispatchEvent(Consumer event) {
        for (Entry entry : listeners) {
            MediaSourceEventListener listener = entry.listener;
            entry.handler.post(() -> event.accept(listener));
        }
    }

    /** Tells the listeners the media now comes in the given format. */
    public void downstreamFormatChanged(MediaLoadData mediaLoadData) {
        dispatchEvent(new app.player.PlaybackMetricsReporter((Object) this, (Object) mediaLoadData));
    }

    // One listener and the handler it hears events on.
    public static final class Entry {
        public final Handler handler;
        public final MediaSourceEventListener listener;

        public Entry(Handler handler, MediaSourceEventListener listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }
}
