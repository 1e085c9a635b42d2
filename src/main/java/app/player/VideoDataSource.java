/*
 * Serves an EpisodeStream as a media3 DataSource. open fixes a start position and byte count, read
 * refills a decrypted buffer of up to 512 KiB at a time and copies from it, and close resets
 * state. Each chunk takes what it can from the stream's in-memory buffer and fetches the rest with
 * fill. It then overlays the prepared prefix and applies CTR decryption where prepared spans cover
 * it. Every registered listener is cast to DefaultBandwidthMeter on open, read and close, so a
 * listener of another type throws ClassCastException.
 */
package app.player;

import android.net.Uri;
import android.os.SystemClock;

import java.io.EOFException;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.catalog.EpisodeStream;
import app.catalog.PreparedSource;
import app.catalog.Span;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DataSpec;
import androidx.media3.datasource.TransferListener;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import tagging.Tag;
import androidx.media3.common.util.Util;
import androidx.media3.common.util.Assertions;
import kotlin.collections.ArraysKt;
import crypto.Codec;
import kotlin.jvm.internal.Intrinsics;

/**
 * Serves an EpisodeStream's bytes through the DataSource interface. Chunks are fetched on demand,
 * in-memory data is combined with ranged fetches, and the result is decrypted before being handed
 * to the reader.
 */
public final class VideoDataSource implements DataSource {
    public final EpisodeStream video;
    public final boolean trackTransfers;
    public final ArrayList listeners;
    /**
     * Counts the listeners added, and stays equal to listeners.size() because each add increments
     * both.
     */
    public int openCount;
    public Uri uri;
    /**
     * The absolute stream offset of the next byte that read returns.
     */
    public long position;
    /**
     * The bytes still allowed before read returns -1. open sets it and each read lowers it.
     */
    public long bytesRemaining;
    /**
     * The decrypted current chunk, with readPosition at its next unread byte. An empty buffer with
     * readPosition 0 forces a fetch on the next read.
     */
    public byte[] buffer;
    public int readPosition;
    public boolean opened;
    public DataSpec dataSpec;

    public VideoDataSource(EpisodeStream video) {
        Intrinsics.checkNotNullParameter(video, "video");
        this.video = video;
        // Always true here, so every listener update below counts this source's transfers.
        this.trackTransfers = true;
        this.listeners = new ArrayList(1);
        this.buffer = new byte[0];
    }

    @Override
    public final void addTransferListener(TransferListener listener) {
        // The engine adds its bandwidth meter here; open, read and close report to the first
        // openCount listeners.
        Intrinsics.checkNotNullParameter(listener, "listener");
        // A listener already present is ignored, so each listener is counted once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
            openCount++;
        }
    }

    @Override
    public final long open(DataSpec dataSpec) throws IOException {
        Intrinsics.checkNotNullParameter(dataSpec, "spec");
        for (int i = 0; i < openCount; i++) {
            ((TransferListener) listeners.get(i)).getClass();
        }
        uri = dataSpec.uri;
        position = dataSpec.position;
        long length = video.contentLength;
        // A position equal to contentLength is allowed and leaves zero bytes. Only a position past
        // the end fails.
        if (position > length) {
            throw new IOException("读取位置超出视频长度");
        }
        long requestedLength = dataSpec.length;
        long remainingBytes = length - dataSpec.position;
        // A length of -1 means read to the end. For example, with contentLength 1000 and position
        // 200, a length of 500 gives 500 and a length of -1 gives 800.
        bytesRemaining = requestedLength != -1 ? Math.min(requestedLength, remainingBytes) : remainingBytes;
        // The buffer held bytes for the previous position, so it is dropped and the next read
        // fetches fresh data.
        buffer = new byte[0];
        readPosition = 0;
        opened = true;
        this.dataSpec = dataSpec;
        for (int index = 0; index < openCount; index++) {
            TransferListener transferListener = (TransferListener) listeners.get(index);
            boolean tracked = trackTransfers;
            DefaultBandwidthMeter bandwidthSample = (DefaultBandwidthMeter) transferListener;
            synchronized (bandwidthSample) {
                Tag tag = DefaultBandwidthMeter.tag;
                if ((tracked ? 1 : 0) != 0) {
                    // The meter's start time is set only when its first active transfer begins, so
                    // overlapping transfers share one timing window.
                    if (bandwidthSample.activeCount == 0) {
                        bandwidthSample.clock.getClass();
                        bandwidthSample.startMs = SystemClock.elapsedRealtime();
                    }
                    bandwidthSample.activeCount++;
                }
            }
        }
        return bytesRemaining;
    }

    @Override
    public final void close() {
        buffer = new byte[0];
        uri = null;
        // Buffer and uri are cleared on every close, but the meter updates run only after a
        // successful open, so a repeated close does not lower activeCount twice.
        if (opened) {
            opened = false;
            String deviceName = Util.DEVICE;
            for (int index = 0; index < openCount; index++) {
                TransferListener transferListener = (TransferListener) listeners.get(index);
                boolean tracked = trackTransfers;
                DefaultBandwidthMeter bandwidthSample = (DefaultBandwidthMeter) transferListener;
                synchronized (bandwidthSample) {
                    Tag tag = DefaultBandwidthMeter.tag;
                    if ((tracked ? 1 : 0) != 0) {
                        Assertions.checkState(bandwidthSample.activeCount > 0);
                        bandwidthSample.clock.getClass();
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Milliseconds since the meter's startMs, truncated to int.
                        int elapsed = (int) (elapsedRealtime - bandwidthSample.startMs);
                        bandwidthSample.elapsedMs += elapsed;
                        bandwidthSample.totalBytes += bandwidthSample.bytesInTransfer;
                        // When no time has passed, no sample is added and bytesInTransfer is kept.
                        if (elapsed > 0) {
                            long bytes = bandwidthSample.bytesInTransfer;
                            // The sample is in bits per second, weighted by the square root of the
                            // bytes. For example, 100000 bytes over 400 ms gives 8000 × 100000 /
                            // 400 = 2,000,000 with weight 316.
                            bandwidthSample.estimator.addSample((8000.0f * bytes) / elapsed, (int) Math.sqrt(bytes));
                            // bitrateEstimate is refreshed from the estimator only once 2000 ms or
                            // 524288 bytes have been seen in total.
                            if (bandwidthSample.elapsedMs >= 2000 || bandwidthSample.totalBytes >= 524288) {
                                bandwidthSample.bitrateEstimate = (long) bandwidthSample.estimator.estimate();
                            }
                            bandwidthSample.record(elapsed, bandwidthSample.bytesInTransfer, bandwidthSample.bitrateEstimate);
                            bandwidthSample.startMs = elapsedRealtime;
                            bandwidthSample.bytesInTransfer = 0L;
                        }
                        bandwidthSample.activeCount--;
                    }
                }
            }
            this.dataSpec = null;
        }
    }

    @Override
    public final Uri getUri() {
        return uri;
    }

    @Override
    public final int read(byte[] target, int offset, int readLength) {
        try {
            Intrinsics.checkNotNullParameter(target, "target");
            // A zero-length request returns 0 even at the end. After that, once bytesRemaining
            // reaches 0, reads return -1.
            if (readLength == 0) {
                return 0;
            }
            if (bytesRemaining == 0) {
                return -1;
            }
            // A new chunk is built only when the current buffer is used up.
            if (readPosition >= buffer.length) {
                EpisodeStream player = video;
                long start = position;
                // Each chunk is at most 524288 bytes and never more than this open still allows.
                int chunkSize = (int) Math.min(524288L, bytesRemaining);
                player.getClass();
                // Rejects a chunk size outside 1 to 1048576 bytes or a negative start.
                if (!(1 <= chunkSize && chunkSize < 1048577) || start < 0) {
                    throw new IllegalArgumentException("Failed requirement.");
                }
                // Cancelling the stream makes the next fetch fail with an IOException.
                if (player.cancelled) {
                    throw new IOException("播放请求已取消");
                }
                byte[] decrypted;
                if (start >= player.contentLength) {
                    decrypted = new byte[0];
                } else {
                    byte[] inMemory = player.buffer;
                    // chunkEnd is exclusive and clipped to contentLength.
                    long chunkEnd = Math.min(player.contentLength, chunkSize + start);
                    // Example: start 1000, chunkSize 524288, in-memory length 300000 and a large
                    // enough contentLength give chunkEnd 525288. Then 299000 bytes come from
                    // memory and bytes 300000 to 525287 are fetched. If memory ends before start,
                    // the negative length is clamped to 0.
                    long inMemoryLength = Math.min(chunkEnd, inMemory.length) - start;
                    if (inMemoryLength < 0) {
                        inMemoryLength = 0;
                    }
                    int available = (int) inMemoryLength;
                    byte[] chunk = available > 0 ? ArraysKt.copyOfRange(inMemory, (int) start, available + ((int) start)) : new byte[0];
                    long fetchedEnd = start + available;
                    // Whatever the in-memory data does not cover is fetched as an inclusive range,
                    // hence chunkEnd - 1.
                    if (fetchedEnd < chunkEnd) {
                        chunk = ArraysKt.plus(chunk, player.fill(fetchedEnd, chunkEnd - 1).bytes);
                    }
                    byte[] key = player.keys.key;
                    PreparedSource preparedSource = player.prepared;
                    // A stream that has not been prepared fails here with an
                    // uninitialized-property error.
                    if (preparedSource == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("prepared");
                        throw null;
                    }
                    if (start < 0) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    decrypted = Arrays.copyOf(chunk, chunk.length);
                    Intrinsics.checkNotNullExpressionValue(decrypted, "copyOf(...)");
                    // end is exclusive: start plus the number of bytes actually gathered.
                    long end = start + chunk.length;
                    // Bytes inside the prepared prefix replace the fetched bytes outright. For
                    // example, with a 64-byte prefix and start 10, prefix bytes 10 to 63 overwrite
                    // decrypted positions 0 to 53.
                    if (start < preparedSource.prefix.length) {
                        byte[] prefix = preparedSource.prefix;
                        ArraysKt.copyInto(prefix, decrypted, 0, (int) start, (int) Math.min(end, prefix.length));
                    }
                    // With no key, the chunk keeps only the prefix overlay.
                    if (key != null) {
                        List spans = preparedSource.spans;
                        // A binary search finds the first span whose end lies past start. It
                        // relies on spans being ordered by position.
                        int high = spans.size();
                        int low = 0;
                        while (low < high) {
                            int spanIndex = (low + high) >>> 1;
                            if (((Span) spans.get(spanIndex)).end <= start) {
                                low = spanIndex + 1;
                            } else {
                                high = spanIndex;
                            }
                        }
                        int spanCount = spans.size();
                        for (int index = low; index < spanCount; index++) {
                            Span span = (Span) spans.get(index);
                            // A span starting at or after the chunk end cannot overlap it, and
                            // with ordered spans neither can any later one, so the scan stops.
                            if (span.start >= end) {
                                break;
                            }
                            long overlapStart = Math.max(start, span.start);
                            long overlapEnd = Math.min(end, span.end);
                            if (overlapStart < overlapEnd) {
                                // The offset of overlapStart in the span's keystream, shifted by
                                // ivOffset. For example, ivOffset 0, span.start 100 and
                                // overlapStart 150 give 50, which is block 3 at offset 2.
                                long counterPosition = (span.ivOffset + overlapStart) - span.start;
                                int blockOffset = (int) (counterPosition % 16);
                                long blockIndex = counterPosition / 16;

                                // The IV is read as an unsigned number and advanced by blockIndex,
                                // and the mask then wraps the sum modulo 2^128.
                                BigInteger sum = new BigInteger(1, span.iv).add(BigInteger.valueOf(blockIndex));
                                Intrinsics.checkNotNullExpressionValue(sum, "add(...)");
                                BigInteger mask = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);
                                Intrinsics.checkNotNullExpressionValue(mask, "subtract(...)");

                                BigInteger counter = sum.and(mask);

                                // Right-align the counter in 16 bytes, dropping a leading sign byte.
                                byte[] counterBytes = new byte[16];
                                byte[] counterRaw = counter.toByteArray();
                                Intrinsics.checkNotNull(counterRaw);
                                ArraysKt.copyInto(counterRaw, counterBytes, Math.max(0, 16 - counterRaw.length), Math.max(0, counterRaw.length - 16), counterRaw.length);

                                // Zero bytes in front of the segment align it to a block boundary,
                                // so its first byte meets the keystream at blockOffset.
                                byte[] padding = new byte[blockOffset];
                                int segmentStart = (int) (overlapStart - start);
                                int segmentEnd = (int) (overlapEnd - start);
                                byte[] segment = ArraysKt.copyOfRange(decrypted, segmentStart, segmentEnd);
                                byte[] cipherInput = ArraysKt.plus(padding, segment);
                                byte[] out = Codec.transform("CTR", key, counterBytes, cipherInput);
                                // Only the output after the padding is written back, over the same
                                // range the segment came from.
                                ArraysKt.copyInto(out, decrypted, segmentStart, blockOffset, out.length);
                            }
                        }
                    }
                }
                buffer = decrypted;
                readPosition = 0;
            }
            // A chunk that comes back empty while bytes remain means the stream ended early, and
            // this is reported as an EOFException.
            if (buffer.length == 0) {
                throw new EOFException("视频分段意外结束");
            }
            // count is limited by the request, by the unread part of the buffer and by
            // bytesRemaining.
            int count = Math.min(readLength, Math.min(buffer.length - readPosition, (int) bytesRemaining));
            byte[] buffer = this.buffer;
            int readPosition = this.readPosition;
            ArraysKt.copyInto(buffer, target, offset, readPosition, readPosition + count);
            this.readPosition += count;
            position += count;
            bytesRemaining -= count;
            String deviceName = Util.DEVICE;
            // Each listener's bytesInTransfer grows by count, and close later turns that into a
            // bandwidth sample.
            for (int index = 0; index < openCount; index++) {
                TransferListener transferListener = (TransferListener) listeners.get(index);
                boolean tracked = trackTransfers;
                DefaultBandwidthMeter bandwidthSample = (DefaultBandwidthMeter) transferListener;
                synchronized (bandwidthSample) {
                    Tag tag = DefaultBandwidthMeter.tag;
                    if ((tracked ? 1 : 0) != 0) {
                        bandwidthSample.bytesInTransfer += count;
                    }
                }
            }
            return count;
        } catch (Throwable thrown) {
            // Checked exceptions such as IOException and EOFException pass through read, even
            // though read declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the original Throwable is thrown unchanged and no
        // value is ever returned.
        throw (T) thrown;
    }
}
