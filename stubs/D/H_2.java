package D;

import android.net.Uri;

import B.A_2;
import datasource.ReadSpec;
import datasource.StreamSource;
import p.x_2;

import java.io.IOException;

// Stand-in for Media3's ProgressiveMediaSource: one media item read front to back through a data
// source from its factory. The extractor factory names the container from the first bytes; no
// samples are extracted.
public final class H_2 extends a_2 {
    public final x_2 mediaItem;
    public final StreamSource.Factory dataSourceFactory;
    public final ExtractorFactory extractorFactory;
    public final B.H_2 loadErrorPolicy;

    public H_2(x_2 mediaItem, A_2 dataSourceFactory, A_2 extractorFactory, B.H_2 loadErrorPolicy) {
        this.mediaItem = mediaItem;
        this.dataSourceFactory = dataSourceFactory;
        this.extractorFactory = extractorFactory;
        this.loadErrorPolicy = loadErrorPolicy;
    }

    @Override
    public x_2 getMediaItem() {
        return mediaItem;
    }

    /**
     * Opens a fresh data source at the given byte position, observed by the transfer listener; returns it opened, with the number of
     * bytes it will deliver in {@link Opened#length} (-1 when unknown).
     */
    public Opened open(long position, datasource.TransferObserver transferListener) throws IOException {
        if (mediaItem.b == null) {
            throw new IOException("media item has no URI");
        }
        Uri uri = mediaItem.b.a;
        StreamSource source = dataSourceFactory.createDataSource();
        if (transferListener != null) {
            source.addTransferListener(transferListener);
        }
        long length = source.open(new ReadSpec(uri, position, -1));
        return new Opened(source, length);
    }

    // An opened data source and how many bytes it will deliver.
    public static final class Opened {
        public final StreamSource source;
        public final long length;

        Opened(StreamSource source, long length) {
            this.source = source;
            this.length = length;
        }
    }

    // Stand-in for Media3's ProgressiveMediaExtractor.Factory: names the container of a stream.
    public interface ExtractorFactory {
        String containerMimeType(byte[] head, int length, String declaredMimeType);
    }
}
