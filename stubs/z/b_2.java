package z;

import java.io.IOException;

// Stand-in for Media3's DrmSession.DrmSessionException.
public class b_2 extends IOException {
}
