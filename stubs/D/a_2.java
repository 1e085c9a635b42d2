package D;

import android.os.Handler;



import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Media3's BaseMediaSource: a source of one media item and the listeners of its
// load events.
public abstract class a_2 {
    private final CopyOnWriteArrayList<x_2.Entry> eventListeners = new CopyOnWriteArrayList<>();

    public abstract p.x_2 getMediaItem();

    public final void addEventListener(Handler handler, y_2 listener) {
        for (D.x_2.Entry entry : eventListeners) {
            if (entry.listener == listener) {
                return;
            }
        }
        eventListeners.add(new D.x_2.Entry(handler, listener));
    }

    public final D.x_2 createEventDispatcher(int windowIndex, r_2 mediaPeriodId) {
        return new D.x_2(eventListeners, windowIndex, mediaPeriodId);
    }
}
