package y;

import android.media.AudioTrack;
import android.os.Handler;

import app.player.DeferredUiTask;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Media3's DefaultAudioSink, its asynchronous AudioTrack release: releases run on one
// shared executor (m0), created on demand and shut down by the last pending release; n0 counts
// the pending ones under the lock l0. Each release is a DeferredUiTask (default kind).
public final class z_2 {
    public static final Object l0 = new Object();
    public static ExecutorService m0;
    public static int n0;

    private z_2() {
    }

    public static void releaseAudioTrackAsync(AudioTrack audioTrack, B.x_2 listener, Handler handler, j_2 config) {
        synchronized (l0) {
            if (m0 == null) {
                m0 = Executors.newSingleThreadExecutor(runnable -> new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread"));
            }
            n0++;
            m0.execute(new DeferredUiTask(audioTrack, listener, handler, config, 4));
        }
    }
}
