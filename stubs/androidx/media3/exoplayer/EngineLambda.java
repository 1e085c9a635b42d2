package androidx.media3.exoplayer;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.PlayerListener;
import androidx.media3.common.PositionInfo;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.ListenerSetEvent;
import androidx.media3.datasource.DataSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.extractor.DefaultExtractorsFactory;

import app.catalog.EpisodeStream;
import app.player.VideoDataSource;

import java.util.function.Supplier;

// Stand-in for the engine's group of small lambdas, chosen by kind (value is what the lambda
// captured):
//   1  extractor factory over a DefaultExtractorsFactory (ProgressiveMediaSource.ExtractorFactory)
//   3  data source factory: a VideoDataSource over the app's Player (DataSource.Factory)
//   10 load-control supplier: hands out the captured load control (Supplier)
//   13 player event: audio attributes changed
//   14 state, 15 play-when-ready, 16 error, 17 position discontinuity (Object[] reason, old, new),
//   18 playback parameters, 19 tracks, 21 timeline, 22 first frame: the other player events.
public final class EngineLambda implements ListenerSetEvent, Supplier, DataSource.Factory, ProgressiveMediaSource.ExtractorFactory {
    public final int kind;
    public final Object value;

    public EngineLambda(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public DataSource createDataSource() {
        if (kind != 3) {
            throw new IllegalStateException("kind " + kind + " is no data source factory");
        }
        return new VideoDataSource((EpisodeStream) value);
    }

    @Override
    public String containerMimeType(byte[] head, int length, String declaredMimeType) {
        if (kind != 1) {
            throw new IllegalStateException("kind " + kind + " is no extractor factory");
        }
        return ((DefaultExtractorsFactory) value).containerMimeType(head, length, declaredMimeType);
    }

    @Override
    public Object get() {
        if (kind != 10) {
            throw new IllegalStateException("kind " + kind + " is no supplier");
        }
        return value;
    }

    @Override
    public void invoke(Object listener) {
        PlayerListener playerListener = (PlayerListener) listener;
        switch (kind) {
            case 13:
                playerListener.onAudioAttributesChanged((AudioAttributes) value);
                return;
            case 14:
                playerListener.onPlaybackStateChanged((Integer) value);
                return;
            case 15:
                playerListener.onPlayWhenReadyChanged((Boolean) value);
                return;
            case 16:
                playerListener.onPlayerError((PlaybackException) value);
                return;
            case 17: {
                Object[] discontinuity = (Object[]) value;
                playerListener.onPositionDiscontinuity((Integer) discontinuity[0], (PositionInfo) discontinuity[1], (PositionInfo) discontinuity[2]);
                return;
            }
            case 18:
                playerListener.onPlaybackParametersChanged((PlaybackParameters) value);
                return;
            case 19:
                playerListener.onTracksChanged((Tracks) value);
                return;
            case 21:
                playerListener.onTimelineChanged((Timeline) value);
                return;
            case 22:
                playerListener.onRenderedFirstFrame();
                return;
            default:
                throw new IllegalStateException("kind " + kind + " is no player event");
        }
    }
}
