package androidx.media3.common.util;

import android.os.Handler;
import android.os.Looper;

import app.player.PlaybackRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.CopyOnWriteArraySet;

// Stand-in for Media3's ListenerSet: listeners of one looper. Events are queued as
// PlaybackRunnable (kind 1) tasks and run in order on flush; after each flush the listeners get
// the iteration-finished event with the flags of what they heard.
public final class ListenerSet {
    private static final int MSG_ITERATION_FINISHED = 1;

    private final CopyOnWriteArraySet<ListenerHolder> listeners = new CopyOnWriteArraySet<>();
    private final ArrayDeque<Runnable> flushingEvents = new ArrayDeque<>();
    private final ArrayDeque<Runnable> queuedEvents = new ArrayDeque<>();
    private final IterationFinishedEvent iterationFinishedEvent;
    private final Handler handler;
    private boolean released;

    public ListenerSet(Looper looper, IterationFinishedEvent iterationFinishedEvent) {
        this.iterationFinishedEvent = iterationFinishedEvent;
        this.handler = new Handler(looper, message -> {
            if (message.what == MSG_ITERATION_FINISHED) {
                for (ListenerHolder holder : listeners) {
                    holder.iterationFinished(this.iterationFinishedEvent);
                    if (handler().hasMessages(MSG_ITERATION_FINISHED)) {
                        // A listener queued new events; they finish in the next round.
                        break;
                    }
                }
            }
            return true;
        });
    }

    private Handler handler() {
        return handler;
    }

    public void add(Object listener) {
        if (listener == null) {
            throw new NullPointerException("listener");
        }
        if (released) {
            return;
        }
        listeners.add(new ListenerHolder(listener));
    }

    public void remove(Object listener) {
        for (ListenerHolder holder : listeners) {
            if (holder.listener.equals(listener)) {
                holder.release(iterationFinishedEvent);
                listeners.remove(holder);
            }
        }
    }

    public int size() {
        return listeners.size();
    }

    public void queueEvent(int eventFlag, ListenerSetEvent event) {
        queuedEvents.add(new PlaybackRunnable(new CopyOnWriteArraySet<>(listeners), eventFlag, event));
    }

    /** Runs queued events; events queued while flushing run after the current ones. */
    public void flushEvents() {
        if (queuedEvents.isEmpty()) {
            return;
        }
        if (!handler.hasMessages(MSG_ITERATION_FINISHED)) {
            handler.sendMessageAtFrontOfQueue(handler.obtainMessage(MSG_ITERATION_FINISHED));
        }
        boolean recursiveFlushInProgress = !flushingEvents.isEmpty();
        flushingEvents.addAll(queuedEvents);
        queuedEvents.clear();
        if (recursiveFlushInProgress) {
            return;
        }
        while (!flushingEvents.isEmpty()) {
            flushingEvents.peekFirst().run();
            flushingEvents.removeFirst();
        }
    }

    /** Queues and flushes at once. */
    public void sendEvent(int eventFlag, ListenerSetEvent event) {
        queueEvent(eventFlag, event);
        flushEvents();
    }

    public void release() {
        for (ListenerHolder holder : listeners) {
            holder.release(iterationFinishedEvent);
        }
        listeners.clear();
        released = true;
    }
}
