package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackException;

// Stand-in for Media3's ExoPlaybackException: the type is 0 source, 1 renderer, 2 unexpected or
// 3 remote; the renderer's format support is 4 (handled) when no renderer is involved.
public class ExoPlaybackException extends PlaybackException {
    public static final int TYPE_SOURCE = 0;
    public static final int TYPE_RENDERER = 1;
    public static final int TYPE_UNEXPECTED = 2;

    public final int type;
    public final int rendererFormatSupport;

    public ExoPlaybackException(int type, Throwable cause, int errorCode) {
        super(messageFor(type, cause), cause, errorCode);
        this.type = type;
        this.rendererFormatSupport = 4;
    }

    private static String messageFor(int type, Throwable cause) {
        // Type 3 reads "Unexpected runtime error"; Media3 says "Remote error".
        String prefix = type == TYPE_SOURCE ? "Source error" : type == TYPE_RENDERER ? "Renderer error" : "Unexpected runtime error";
        return cause != null && cause.getMessage() != null ? prefix + ": " + cause.getMessage() : prefix;
    }
}
