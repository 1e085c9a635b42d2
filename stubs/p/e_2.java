package p;

import java.util.UUID;

// Stand-in for Media3's C (constants): the DRM scheme UUIDs (c ClearKey, d Widevine, e PlayReady)
// and the track types.
public final class e_2 {
    public static final UUID c = new UUID(0xE2719D58A985B3C9L, 0x781AB030AF78D30EL);
    public static final UUID d = new UUID(0xEDEF8BA979D64ACEL, 0xA3C827DCD51D21EDL);
    public static final UUID e = new UUID(0x9A04F07998404286L, 0xAB92E65BE0885F95L);

    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final long TIME_UNSET = -9223372036854775807L;

    private e_2() {
    }
}
