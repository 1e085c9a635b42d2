package androidx.media3.exoplayer.mediacodec;

// Stand-in for Media3's LoudnessCodecController wrapper (API 35): the owner LoudnessListener is
// made for; loudness updates go through the listener.
public final class LoudnessCodecController {
}
