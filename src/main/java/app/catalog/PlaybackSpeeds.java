/*
 * Lists the selectable playback speed multipliers, slowest first, and turns one into display text.
 */
package app.catalog;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class PlaybackSpeeds {
    public static final List<Float> speeds = CollectionsKt.listOf(new Float[]{0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f});

    public static String formatSpeed(float speed) {
        // For example 2.0f becomes "2.0" and then "2", while 1.25f stays "1.25".
        return StringsKt.removeSuffix(String.valueOf(speed), ".0").concat("");
    }
}
