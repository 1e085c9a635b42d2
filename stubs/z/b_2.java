package z;

import java.io.IOException;

// Stand-in for Media3's DrmSession.DrmSessionException.
public class b_2 extends IOException {
    public final int errorCode;

    public b_2(Throwable cause, int errorCode) {
        super(cause);
        this.errorCode = errorCode;
    }
}
