/*
 * Builds an EpisodeStream from the catalog's config for one episode and height cap and stores it
 * in the holder. Under the stream's lock it prepares the stream and makes sure the buffer holds at
 * least min(content length, 1 MiB) bytes before returning it.
 */
package app.player;

import app.catalog.EpisodeStream;
import app.catalog.ContentClient;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.collections.ArraysKt;
import okhttp3.OkHttpClient;

// 创建 EpisodeStream 并写入 holder；缓冲区小于 min(总长度, 1 MiB) 时先扩充后返回
public final class OpenStreamTask implements Function0 {
    public final OkHttpClient client; public final ContentClient catalog; public final String episodeId; public final int maxHeight; public final Ref.ObjectRef holder;
    public OpenStreamTask(OkHttpClient client, ContentClient catalog, String episodeId, int maxHeight, Ref.ObjectRef holder) { this.client = client; this.catalog = catalog; this.episodeId = episodeId; this.maxHeight = maxHeight; this.holder = holder; }
    @Override public Object invoke() {
          OkHttpClient client = this.client; ContentClient catalog = this.catalog; String episodeId = this.episodeId; int maxHeight = this.maxHeight; Ref.ObjectRef holder = this.holder;
    EpisodeStream player = new EpisodeStream(client, catalog.configFor(maxHeight, episodeId));
    // The holder is set before prepare(), so it refers to the stream even if preparing or filling
    // throws.
    holder.element = player;
    synchronized (player) {
        player.prepare();
        // A 300,000-byte episode needs 300,000 bytes buffered, while a 5 MB one stops at
        // 1,048,576. With a 65,536-byte buffer, fill is asked for offsets 65,536 through
        // bytesToRead - 1 and the result is appended.
        int bytesToRead = (int) Math.min(player.contentLength, 0x100000L);
        if (player.buffer.length < bytesToRead) { player.buffer = ArraysKt.plus(player.buffer, player.fill(player.buffer.length, bytesToRead - 1L).bytes); }
    }
    return player;
}
}
