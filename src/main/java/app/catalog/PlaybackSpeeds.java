package app.catalog;

import java.util.List;
import collections.Lists;
import text.Strings;

public abstract class PlaybackSpeeds {
    public static final List<Float> speeds = Lists.of(new Float[]{0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f});

    public static String formatSpeed(float value) {
        return Strings.removeSuffix(String.valueOf(value), ".0").concat("");
    }
}
