package common;

import audio.AudioSessionHolder;

// Stand-in for the engine's small posted callbacks, chosen by kind; kind 0 delivers a generated
// audio session id to its holder on the application thread.
public final class EngineCallback implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public EngineCallback(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            ((AudioSessionHolder) target).deliver((Integer) value);
            return;
        }
        throw new IllegalStateException("unknown kind " + kind);
    }
}
