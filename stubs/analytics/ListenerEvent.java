package analytics;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.util.ListenerSetEvent;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;

// Stand-in for the analytics collector's small events, chosen by kind, each handed to every
// analytics listener: 10 player error (value), 11 position discontinuity (value = reason),
// 16 player released.
public final class ListenerEvent implements ListenerSetEvent {
    public final int kind;
    public final Object value;

    public ListenerEvent(int kind) {
        this(kind, null);
    }

    public ListenerEvent(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public void invoke(Object listener) {
        DefaultAnalyticsCollector.Listener analyticsListener = (DefaultAnalyticsCollector.Listener) listener;
        switch (kind) {
            case 10:
                analyticsListener.onPlayerError((PlaybackException) value);
                return;
            case 11:
                analyticsListener.onPositionDiscontinuity((Integer) value);
                return;
            case 16:
                analyticsListener.onPlayerReleased();
                return;
            default:
                analyticsListener.onOtherEvent(kind, value);
        }
    }
}
