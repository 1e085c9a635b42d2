package G0;

// Stand-in for Media3's metrics ErrorInfo: a is the platform error code, b the sub-error code.
public final class c_2 {
    public final int a;
    public final int b;

    public c_2(int errorCode, int subErrorCode) {
        this.a = errorCode;
        this.b = subErrorCode;
    }
}
