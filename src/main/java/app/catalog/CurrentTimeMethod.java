/*
 * Zero-argument function object bound to System.currentTimeMillis. The shared CURRENT_TIME
 * instance lets code take the clock as a Function0, which returns the time boxed as a Long.
 */
package app.catalog;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.FunctionReferenceImpl;

public final class CurrentTimeMethod extends FunctionReferenceImpl implements Function0 {
    public static final CurrentTimeMethod CURRENT_TIME = new CurrentTimeMethod(System.class, "currentTimeMillis", "currentTimeMillis()J");

    public CurrentTimeMethod(final Class owner, final String name, final String signature) {
        super(0, owner, name, signature, 0);
    }

    @Override
    public final Object invoke() {
        return System.currentTimeMillis();
    }
}
