/*
 * Reads one setting from a LibrarySnapshot by kind: quality, speed, autoNext, the type's label,
 * or, for any kind above 3, the frame's enum name.
 */
package app.player;

import app.catalog.LibrarySnapshot;
import kotlin.jvm.functions.Function0;

public final class ValueAccessor implements Function0 {
    public final int kind;
    /**
     * The snapshot's settings are read each time invoke runs, not captured at construction.
     */
    public final LibrarySnapshot source;

    public ValueAccessor(LibrarySnapshot source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = this.source.settings.quality;
                break;
            case 1:
                result = this.source.settings.speed;
                break;
            case 2:
                result = this.source.settings.autoNext;
                break;
            case 3:
                result = this.source.settings.type.label;
                break;
            default:
                // name() gives the enum constant's declared name, not a display label.
                result = this.source.settings.frame.name();
                break;
        }
        return result;
    }
}
