package pipeline;

import android.os.ConditionVariable;

// Stand-in for the video frame pipeline's hand-off of a frame: MessageTask kind 1 signals the
// notifier, which releases whoever waits for the frame.
public final class FrameDeliveryTask {
    public final Notifier notifier = new Notifier();

    // A one-shot signal.
    public static final class Notifier {
        private final ConditionVariable condition = new ConditionVariable();

        public void signal() {
            condition.open();
        }

        public boolean await(long timeoutMs) {
            return condition.block(timeoutMs);
        }
    }
}
