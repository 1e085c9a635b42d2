package app.catalog;

import java.util.concurrent.CancellationException;

/**
 * A request that no longer counts: its search cursor expired or a newer load replaced it. Callers
 * rethrow it instead of falling back (PageLoader) and reset to page 1 instead of showing an error
 * (ErrorHandler).
 */
public final class CancelledException extends CancellationException {
    /**
     * As a CancellationException it is caught by any handler written for cancellation rather than
     * by failure handlers.
     */
    public CancelledException(String message) {
        super(message);
    }
}
