package app.player2;

import android.media.LoudnessCodecController;
import android.media.MediaCodec;
import android.os.Bundle;

public final class LoudnessListener implements LoudnessCodecController.OnLoudnessCodecUpdateListener {
    public final androidx.media3.exoplayer.mediacodec.LoudnessCodecController owner;

    public LoudnessListener(androidx.media3.exoplayer.mediacodec.LoudnessCodecController owner) {
        this.owner = owner;
    }

    /**
     * Returns the update unchanged, so the codec receives the framework's parameters as given.
     */
    public final Bundle onLoudnessCodecUpdate(MediaCodec codec, Bundle updatedParams) {
        return updatedParams;
    }
}
