package androidx.media3.common;

import java.util.UUID;

// Stand-in for Media3's DrmInitData.
public final class DrmInitData {
    public final SchemeData[] schemeDatas;
    public final int schemeDataCount;

    public DrmInitData(SchemeData... schemeData) {
        // Unlike Media3, the array is neither copied nor sorted.
        this.schemeDatas = schemeData;
        this.schemeDataCount = schemeData.length;
    }

    // One DRM scheme's init data.
    public static final class SchemeData {
        public final UUID uuid;
        public final byte[] data;

        public SchemeData(UUID uuid, byte[] data) {
            this.uuid = uuid;
            this.data = data;
        }
    }
}
