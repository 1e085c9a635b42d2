package androidx.media3.exoplayer.analytics;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaPeriodId;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

// Stand-in for Media3's DefaultPlaybackSessionManager: sessions are kept by id; the listener is
// told about sessions starting and ending.
public final class DefaultPlaybackSessionManager {
    public final HashMap sessions = new HashMap();
    public final MediaMetricsListener listener;
    public Timeline currentTimeline = Timeline.EMPTY;
    public String currentSessionId;

    public DefaultPlaybackSessionManager(MediaMetricsListener listener) {
        this.listener = listener;
    }

    public synchronized String getActiveSessionId() {
        return currentSessionId;
    }

    public void clearCurrentSession(SessionDescriptor session) {
        if (session.sessionId.equals(currentSessionId)) {
            currentSessionId = null;
        }
    }

    public synchronized String getSessionForMediaPeriodId(Timeline timeline, MediaPeriodId mediaPeriodId) {
        return getOrAddSession(mediaPeriodId).sessionId;
    }

    private SessionDescriptor getOrAddSession(MediaPeriodId mediaPeriodId) {
        for (Object value : sessions.values()) {
            SessionDescriptor session = (SessionDescriptor) value;
            if (session.belongsToSession(mediaPeriodId)) {
                return session;
            }
        }
        // Ids are UUID strings here; Media3 draws random Base64 ids from its session id generator.
        SessionDescriptor session = new SessionDescriptor(UUID.randomUUID().toString(), mediaPeriodId);
        sessions.put(session.sessionId, session);
        return session;
    }

    /** The event's period becomes the current, active session. */
    public synchronized void updateCurrentSession(EventTime eventTime) {
        if (eventTime.timeline.isEmpty() || eventTime.mediaPeriodId == null) {
            currentSessionId = null;
            return;
        }
        SessionDescriptor current = getOrAddSession(eventTime.mediaPeriodId);
        currentSessionId = current.sessionId;
        markCreatedAndActive(eventTime, current);
    }

    /** Finishes sessions the event has moved past and starts the event's one. */
    public synchronized void updateSessions(EventTime eventTime) {
        if (eventTime.timeline.isEmpty() || eventTime.mediaPeriodId == null) {
            return;
        }
        Iterator it = sessions.values().iterator();
        while (it.hasNext()) {
            SessionDescriptor session = (SessionDescriptor) it.next();
            if (session.isFinishedAtEventTime(eventTime)) {
                it.remove();
                if (session.isCreated) {
                    clearCurrentSession(session);
                    listener.onSessionFinished(eventTime, session.sessionId);
                }
            }
        }
        if (currentSessionId == null) {
            updateCurrentSession(eventTime);
            return;
        }
        markCreatedAndActive(eventTime, getOrAddSession(eventTime.mediaPeriodId));
    }

    private void markCreatedAndActive(EventTime eventTime, SessionDescriptor session) {
        if (!session.isCreated) {
            // Media3 also tells the listener onSessionCreated here; this stub only sets the flag.
            session.isCreated = true;
        }
        if (session.sessionId.equals(currentSessionId) && !session.isActive) {
            session.isActive = true;
            listener.onSessionActive(eventTime, session.sessionId);
        }
    }
}
