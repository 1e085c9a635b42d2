package p;

// Stand-in for Media3's MediaItem.LiveConfiguration; the app's episodes are not live, so every
// target stays unset (-9223372036854775807 is C.TIME_UNSET).
public final class t_2 {
    public final long targetOffsetMs = -9223372036854775807L;
}
