package D;

import android.os.Handler;

import s.f_2;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Media3's MediaSourceEventListener.EventDispatcher: a is the window index and b the
// period the events are about; each listener hears them on its own handler.
public final class x_2 {
    public final int a;
    public final r_2 b;
    private final CopyOnWriteArrayList<Entry> listeners;

    public x_2(CopyOnWriteArrayList<Entry> listeners, int windowIndex, r_2 mediaPeriodId) {
        this.listeners = listeners;
        this.a = windowIndex;
        this.b = mediaPeriodId;
    }

    public void dispatchEvent(f_2 event) {
        for (Entry entry : listeners) {
            y_2 listener = entry.listener;
            entry.handler.post(() -> event.accept(listener));
        }
    }

    /** Tells the listeners the media now comes in the given format. */
    public void downstreamFormatChanged(o_2 mediaLoadData) {
        dispatchEvent(new app.player.PlaybackMetricsReporter((Object) this, (Object) mediaLoadData));
    }

    // One listener and the handler it hears events on.
    public static final class Entry {
        public final Handler handler;
        public final y_2 listener;

        public Entry(Handler handler, y_2 listener) {
            this.handler = handler;
            this.listener = listener;
        }
    }
}
