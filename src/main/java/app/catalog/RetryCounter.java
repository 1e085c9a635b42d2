/*
 * Holds one mutable count that starts at zero and is changed directly through its public field.
 */
package app.catalog;

public final class RetryCounter {
    public int count;
}
