package androidx.media3.exoplayer.audio;

import android.media.AudioTrack;
import android.os.Handler;

import app.player.DeferredUiTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Media3's DefaultAudioSink, its asynchronous AudioTrack release: releases run on one
// shared executor, created on demand and shut down by the last pending release;
// pendingReleaseCount counts the pending ones under releaseExecutorLock. Each release is a
// DeferredUiTask (default kind).
public final class DefaultAudioSink {
    public static final Object releaseExecutorLock = new Object();
    public static ExecutorService releaseExecutor;
    public static int pendingReleaseCount;

    private DefaultAudioSink() {
    }

    public static void releaseAudioTrackAsync(AudioTrack audioTrack, AudioSinkListener listener, Handler handler, AudioTrackConfig config) {
        synchronized (releaseExecutorLock) {
            if (releaseExecutor == null) {
                releaseExecutor = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread"));
            }
            pendingReleaseCount++;
            releaseExecutor.execute(new DeferredUiTask(audioTrack, listener, handler, config, 4));
        }
    }
}
