/*
 * Runs one of two callbacks by kind: kind 0 moves an EpisodeGrid to a picked episode, and any
 * other kind formats a collection element as text.
 */
package app.player;

import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.jvm.functions.Function1;

/** Lambda callback that selects the target result page. */
public final class PageIndexSetter implements Function1 {
    public final int kind;
    public final Object holder;

    public PageIndexSetter(int kind, Object holder) {
        this.kind = kind;
        this.holder = holder;
    }

    @Override public Object invoke(Object value) {
        if (kind == 0) {
            EpisodeGrid grid = (EpisodeGrid) holder;
            int index = ((Integer) value).intValue();
            grid.focusIndex = index;
            // Integer division maps the index to its grid page; for example, with a page size of
            // 12, index 30 falls on page 2.
            grid.page = index / EpisodeGrid.PAGE_SIZE;
            grid.render();
            return Unit.INSTANCE;
        }
        // Returns "(this Collection)" when the value is the holder itself, which stops a
        // collection that contains itself from printing itself without end.
        return value == (AbstractCollection) holder ? "(this Collection)" : String.valueOf(value);
    }
}
