package x;

import D.r_2;
import p.P_2;

// Stand-in for Media3's DefaultPlaybackSessionManager.SessionDescriptor: one playback session (a
// the id) for one play of one item; e once created, f once active. A period id without a window
// sequence number (-1, a masked one) belongs to the session of its item and is replaced by the
// first real one.
public final class e_2 {
    public final String a;
    public r_2 periodId;
    public boolean e;
    public boolean f;

    public e_2(String sessionId, r_2 periodId) {
        this.a = sessionId;
        this.periodId = periodId;
    }

    public boolean belongsToSession(r_2 other) {
        if (other == null || !periodId.a.equals(other.a)) {
            return false;
        }
        if (periodId.windowSequenceNumber == -1 && other.windowSequenceNumber != -1) {
            periodId = other;
            return true;
        }
        return other.windowSequenceNumber == -1 || other.windowSequenceNumber == periodId.windowSequenceNumber;
    }

    /** tryResolvingToNewTimeline: the session's item is still in the new timeline. */
    public boolean b(P_2 oldTimeline, P_2 newTimeline) {
        return newTimeline.indexOfUid(periodId.a) != -1;
    }

    /** isFinishedAtEventTime: the event is about a later play than this session's. */
    public boolean a(a_2 eventTime) {
        r_2 eventPeriod = eventTime.d;
        if (eventPeriod == null || eventPeriod.windowSequenceNumber == -1 || periodId.windowSequenceNumber == -1) {
            return false;
        }
        return eventPeriod.windowSequenceNumber > periodId.windowSequenceNumber;
    }
}
