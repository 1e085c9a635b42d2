package s;

import p.n_2;

// Stand-in for Media3's ListenerSet.ListenerHolder: a is the listener, b collects the flags of the
// current batch, c says an iteration-finished call is due, d that the listener was removed.
public final class l_2 {
    public final Object a;
    public n_2.Builder b = new n_2.Builder();
    public boolean c;
    public boolean d;

    public l_2(Object listener) {
        this.a = listener;
    }

    /** Hands the batch's flags to the finished event, once per batch. */
    public void iterationFinished(k_2 event) {
        if (!d && c) {
            n_2 flags = b.build();
            b = new n_2.Builder();
            c = false;
            event.b(a, flags);
        }
    }

    public void release(k_2 event) {
        d = true;
        if (c) {
            c = false;
            event.b(a, b.build());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof l_2 && ((l_2) other).a.equals(a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }
}
