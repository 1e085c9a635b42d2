package androidx.media3.common.audio;

import android.content.Context;
import android.media.AudioManager;

// Stand-in for Media3's AudioManagerCompat: the platform audio service.
public final class AudioManagerCompat {
    private AudioManagerCompat() {
    }

    public static AudioManager getAudioManager(Context context) {
        AudioManager manager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            throw new IllegalStateException("no AudioManager");
        }
        return manager;
    }
}
