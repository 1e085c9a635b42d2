package platform;

import android.content.Context;
import android.media.AudioManager;

// Stand-in for the engine's platform-service helper (AudioManagerCompat).
public final class Json {
    private Json() {
    }

    public static AudioManager getAudioManager(Context context) {
        AudioManager manager = (AudioManager) context.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        if (manager == null) {
            throw new IllegalStateException("no AudioManager");
        }
        return manager;
    }
}
