/*
 * Lists the offered resolution values 480, 720 and 1080, in ascending order.
 */
package app.catalog;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class Resolutions {
    public static final List<Integer> resolutions = CollectionsKt.listOf(new Integer[]{480, 720, 1080});
}
