package androidx.media3.exoplayer.source;

import android.net.Uri;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.EngineLambda;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;

import java.io.IOException;

// Stand-in for Media3's ProgressiveMediaSource: one media item read front to back through a data
// source from its factory. The extractor factory names the container from the first bytes; no
// samples are extracted.
public final class ProgressiveMediaSource extends BaseMediaSource {
    public final MediaItem mediaItem;
    public final DataSource.Factory dataSourceFactory;
    public final ExtractorFactory extractorFactory;
    public final DefaultLoadErrorHandlingPolicy loadErrorPolicy;

    public ProgressiveMediaSource(MediaItem mediaItem, EngineLambda dataSourceFactory, EngineLambda extractorFactory, DefaultLoadErrorHandlingPolicy loadErrorPolicy) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorFactory = extractorFactory;
        this.loadErrorPolicy = loadErrorPolicy;
    }

    @Override
    public MediaItem getMediaItem() {
        return mediaItem;
    }

    /**
     * Opens a fresh data source at the given byte position, observed by the transfer listener; returns it opened, with the number of
     * bytes it will deliver in {@link Opened#length} (-1 when unknown).
     */
    public Opened open(long position, TransferListener transferListener) throws IOException {
        if (mediaItem.localConfiguration == null) {
            throw new IOException("media item has no URI");
        }
        Uri uri = mediaItem.localConfiguration.uri;
        DataSource source = dataSourceFactory.createDataSource();
        if (transferListener != null) {
            source.addTransferListener(transferListener);
        }
        long length = source.open(new DataSpec(uri, position, -1));
        return new Opened(source, length);
    }

    // An opened data source and how many bytes it will deliver.
    public static final class Opened {
        public final DataSource source;
        public final long length;

        Opened(DataSource source, long length) {
            this.source = source;
            this.length = length;
        }
    }

    // Stand-in for Media3's ProgressiveMediaExtractor.Factory: names the container of a stream.
    public interface ExtractorFactory {
        String containerMimeType(byte[] head, int length, String declaredMimeType);
    }
}
