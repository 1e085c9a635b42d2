package androidx.media3.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import app.player2.MessageTask;
import engine.VideoSizeTask;

// Stand-in for Media3's AudioBecomingNoisyManager: while enabled (setEnabled(true)) it listens for
// ACTION_AUDIO_BECOMING_NOISY and posts a MessageTask (kind 13) that pauses the player.
public final class AudioBecomingNoisyManager {
    private final Context context;
    private final Handler eventHandler;
    private final ComponentListener listener;
    private final BroadcastReceiver broadcastReceiver;
    public boolean registered;

    public AudioBecomingNoisyManager(Context context, Handler eventHandler, ComponentListener listener) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.eventHandler = eventHandler;
        this.listener = listener;
        this.broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                    AudioBecomingNoisyManager.this.eventHandler.post(new MessageTask(13, new VideoSizeTask(AudioBecomingNoisyManager.this.listener, AudioBecomingNoisyManager.this)));
                }
            }
        };
    }

    public void setEnabled(boolean enabled) {
        if (enabled && !registered) {
            IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            if (Build.VERSION.SDK_INT >= 33) {
                context.registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(broadcastReceiver, filter);
            }
            registered = true;
        } else if (!enabled && registered) {
            context.unregisterReceiver(broadcastReceiver);
            registered = false;
        }
    }
}
