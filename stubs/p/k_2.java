package p;

import java.util.UUID;

// Stand-in for Media3's DrmInitData: d holds the scheme data, g how many there are.
public final class k_2 {
    public final SchemeData[] d;
    public final int g;

    public k_2(SchemeData... schemeData) {
        this.d = schemeData;
        this.g = schemeData.length;
    }

    // One DRM scheme's init data; e is the scheme UUID.
    public static final class SchemeData {
        public final UUID e;
        public final byte[] data;

        public SchemeData(UUID uuid, byte[] data) {
            this.e = uuid;
            this.data = data;
        }
    }
}
