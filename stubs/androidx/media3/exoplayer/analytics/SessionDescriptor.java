package androidx.media3.exoplayer.analytics;

import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.source.MediaPeriodId;

// Stand-in for Media3's DefaultPlaybackSessionManager.SessionDescriptor: one playback session for
// one play of one item. A period id without a window sequence number (-1, a masked one) belongs to
// the session of its item and is replaced by the first real one.
public final class SessionDescriptor {
    public final String sessionId;
    public MediaPeriodId periodId;
    public boolean isCreated;
    public boolean isActive;

    public SessionDescriptor(String sessionId, MediaPeriodId periodId) {
        this.sessionId = sessionId;
        this.periodId = periodId;
    }

    public boolean belongsToSession(MediaPeriodId other) {
        // A null period never matches here; Media3 matches it by window index.
        if (other == null || !periodId.periodUid.equals(other.periodUid)) {
            return false;
        }
        if (periodId.windowSequenceNumber == -1 && other.windowSequenceNumber != -1) {
            periodId = other;
            return true;
        }
        return other.windowSequenceNumber == -1 || other.windowSequenceNumber == periodId.windowSequenceNumber;
    }

    /** The session's item is still in the new timeline. */
    public boolean tryResolvingToNewTimeline(Timeline oldTimeline, Timeline newTimeline) {
        return newTimeline.indexOfUid(periodId.periodUid) != -1;
    }

    /** The event is about a later play than this session's. */
    public boolean isFinishedAtEventTime(EventTime eventTime) {
        MediaPeriodId eventPeriod = eventTime.mediaPeriodId;
        if (eventPeriod == null || eventPeriod.windowSequenceNumber == -1 || periodId.windowSequenceNumber == -1) {
            return false;
        }
        return eventPeriod.windowSequenceNumber > periodId.windowSequenceNumber;
    }
}
