package audio;

import androidx.media3.common.util.SystemHandlerWrapper;

// Stand-in for the player's holder of its audio session id: the id is generated off the
// application thread (MessageTask kind 14), stored in sessionId and then delivered on handler
// (common.EngineCallback kind 0).
public final class AudioSessionHolder {
    public final Object handler;
    public volatile Integer sessionId;
    private Integer deliveredSessionId;

    public AudioSessionHolder(SystemHandlerWrapper handler) {
        this.handler = handler;
    }

    public void deliver(Integer id) {
        deliveredSessionId = id;
    }
}
