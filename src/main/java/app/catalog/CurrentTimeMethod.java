package app.catalog;

import functions.Supplier;
import runtime.ReflectiveCall;

/**
 * Supplier of the current wall-clock time in milliseconds, given a reflective handle to
 * System.currentTimeMillis.
 */
public final class CurrentTimeMethod extends ReflectiveCall implements Supplier {
    public static final CurrentTimeMethod CURRENT_TIME = new CurrentTimeMethod(System.class, "currentTimeMillis", "currentTimeMillis()J");

    public CurrentTimeMethod(final Class owner, final String name, final String signature) {
        super(owner, name, signature);
    }

    @Override
    public final java.lang.Object call() {
        return System.currentTimeMillis();
    }
}
