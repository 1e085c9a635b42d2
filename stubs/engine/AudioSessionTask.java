package engine;

import android.content.Context;

import audio.AudioSessionHolder;

// Stand-in for the player's background task that generates its audio session id (MessageTask
// kind 14).
public final class AudioSessionTask {
    public final Context context;
    public final AudioSessionHolder audioSession;

    public AudioSessionTask(Context context, AudioSessionHolder audioSession) {
        this.context = context;
        this.audioSession = audioSession;
    }
}
