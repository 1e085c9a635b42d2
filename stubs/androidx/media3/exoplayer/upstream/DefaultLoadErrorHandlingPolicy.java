package androidx.media3.exoplayer.upstream;

import androidx.media3.common.ParserException;

import java.io.IOException;

// Stand-in for Media3's DefaultLoadErrorHandlingPolicy: a failed read is retried up to
// minimumLoadableRetryCount times before it becomes a playback error; with delayRetries the n-th
// retry waits min((n - 1) * 1000, 5000) ms, otherwise it follows at once.
public final class DefaultLoadErrorHandlingPolicy {
    public final int minimumLoadableRetryCount;
    public final boolean delayRetries;

    public DefaultLoadErrorHandlingPolicy(int minimumLoadableRetryCount, boolean delayRetries) {
        this.minimumLoadableRetryCount = minimumLoadableRetryCount;
        this.delayRetries = delayRetries;
    }

    /** The delay before retry number errorCount (1-based), or -1 when the error is final. */
    public long getRetryDelayMsFor(IOException error, int errorCount) {
        if (error instanceof ParserException || error instanceof java.io.FileNotFoundException || errorCount > minimumLoadableRetryCount) {
            return -1;
        }
        return delayRetries ? Math.min((errorCount - 1) * 1000L, 5000L) : 0L;
    }
}
