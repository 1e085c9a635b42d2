package app.player;

import catalog.ProgressSource;
import kotlin.jvm.functions.Function0;

public final class ValueAccessor implements Function0 {
    public final int kind;
    public final ProgressSource source;

    public ValueAccessor(ProgressSource source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object a() {
        Object result;
        switch (this.kind) {
            case 0:
                result = this.source.state.current;
                break;
            case 1:
                result = this.source.state.total;
                break;
            case 2:
                result = this.source.state.message;
                break;
            case 3:
                result = this.source.state.step.label;
                break;
            default:
                result = this.source.state.phase.name();
                break;
        }
        return result;
    }
}
