package x;

import D.r_2;
import p.P_2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.UUID;

// Stand-in for Media3's DefaultPlaybackSessionManager: c the sessions by id, d the listener told
// about sessions starting and ending, e the current timeline, f the current session's id.
public final class f_2 {
    public final HashMap c = new HashMap();
    public final i_2 d;
    public P_2 e = P_2.EMPTY;
    public String f;

    public f_2(i_2 listener) {
        this.d = listener;
    }

    public synchronized String getActiveSessionId() {
        return f;
    }

    /** clearCurrentSession. */
    public void a(e_2 session) {
        if (session.a.equals(f)) {
            f = null;
        }
    }

    /** getSessionForMediaPeriodId. */
    public synchronized String c(P_2 timeline, r_2 mediaPeriodId) {
        return getOrAddSession(mediaPeriodId).a;
    }

    private e_2 getOrAddSession(r_2 mediaPeriodId) {
        for (Object value : c.values()) {
            e_2 session = (e_2) value;
            if (session.belongsToSession(mediaPeriodId)) {
                return session;
            }
        }
        e_2 session = new e_2(UUID.randomUUID().toString(), mediaPeriodId);
        c.put(session.a, session);
        return session;
    }

    /** updateCurrentSession: the event's period becomes the current, active session. */
    public synchronized void d(a_2 eventTime) {
        if (eventTime.b.p() || eventTime.d == null) {
            f = null;
            return;
        }
        e_2 current = getOrAddSession(eventTime.d);
        f = current.a;
        markCreatedAndActive(eventTime, current);
    }

    /** updateSessions: finishes sessions the event has moved past and starts the event's one. */
    public synchronized void e(a_2 eventTime) {
        if (eventTime.b.p() || eventTime.d == null) {
            return;
        }
        Iterator it = c.values().iterator();
        while (it.hasNext()) {
            e_2 session = (e_2) it.next();
            if (session.a(eventTime)) {
                it.remove();
                if (session.e) {
                    a(session);
                    d.d(eventTime, session.a);
                }
            }
        }
        if (f == null) {
            d(eventTime);
            return;
        }
        markCreatedAndActive(eventTime, getOrAddSession(eventTime.d));
    }

    private void markCreatedAndActive(a_2 eventTime, e_2 session) {
        if (!session.e) {
            session.e = true;
        }
        if (session.a.equals(f) && !session.f) {
            session.f = true;
            d.onSessionActive(eventTime, session.a);
        }
    }
}
