package util;

import java.util.Locale;

// Stand-in for Media3's Util.toUpperInvariant (util.Codec is the app's own helper).
public final class EngineText {
    private EngineText() {
    }

    public static String toUpperInvariant(String text) {
        return text == null ? null : text.toUpperCase(Locale.US);
    }
}
