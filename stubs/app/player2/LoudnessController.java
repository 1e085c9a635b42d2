package app.player2;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;

import java.util.HashSet;
import java.util.concurrent.Executor;

// Stand-in for Media3's LoudnessCodecController wrapper (API 35): once an audio session exists it
// creates the platform controller, which hands loudness updates to LoudnessListener; codecs added
// before or after get the updates.
public final class LoudnessController {
    private final HashSet<MediaCodec> codecs = new HashSet<>();
    private LoudnessCodecController controller;

    public void setAudioSessionId(int audioSessionId, Executor executor) {
        release();
        controller = LoudnessCodecController.create(audioSessionId, executor, new LoudnessListener(this));
        for (MediaCodec codec : codecs) {
            controller.addMediaCodec(codec);
        }
    }

    public void addMediaCodec(MediaCodec codec) {
        if (codecs.add(codec) && controller != null) {
            controller.addMediaCodec(codec);
        }
    }

    public void release() {
        if (controller != null) {
            controller.close();
            controller = null;
        }
    }
}
