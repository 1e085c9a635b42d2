package B;

// Stand-in for one of Media3's small value holders, chosen by kind; kind 20 is the metrics
// listener's pending format update (e the format, f the session it belongs to).
public final class d_2 {
    public final Object e;
    public final Object f;
    public final int kind;

    public d_2(Object first, Object second, int kind) {
        this.e = first;
        this.f = second;
        this.kind = kind;
    }
}
