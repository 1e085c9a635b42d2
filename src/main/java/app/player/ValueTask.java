/*
 * Kind 0 returns the held value. Any other kind closes the value if it is an EpisodeStream and
 * returns Unit.
 */
package app.player;

import app.catalog.EpisodeStream;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ValueTask implements Function0 {
    public final int kind;
    public final Object value;

    public ValueTask(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = this.value;
                break;
            default:
                Object value = this.value;
                // The instanceof check turns a null or non-stream value into a no-op rather than a
                // failed cast.
                if (value instanceof EpisodeStream) {
                    ((EpisodeStream)value).close();
                }
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
