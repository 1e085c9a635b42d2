package app.player;

import androidx.media3.exoplayer.EngineTask;
import androidx.media3.exoplayer.audio.AudioSinkListener;
import androidx.media3.exoplayer.audio.AudioTrackConfig;
import androidx.media3.exoplayer.audio.DefaultAudioSink;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioTrack;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.SortComparator;
import app.catalog.QrSession;
import app.catalog.RestoreSession;
import app.catalog.TvTools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

/**
 * Posts UI work whose meaning of the four untyped arguments depends on kind; each case casts them
 * to the types it expects.
 */
public final class DeferredUiTask implements Runnable {
    public final int kind;
    public final Object primary;
    public final Object secondary;
    public final Object tertiary;
    public final Object quaternary;

    public DeferredUiTask(Object primary, Object secondary, Object tertiary, Object quaternary, int kind) {
        this.kind = kind;
        this.primary = primary;
        this.secondary = secondary;
        this.tertiary = tertiary;
        this.quaternary = quaternary;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                final PendingLoad result = (PendingLoad)primary;
                final ArtworkLoader artworkLoader = (ArtworkLoader)secondary;
                final List list = (List)tertiary;
                final Bitmap bitmap = (Bitmap)quaternary;
                // Ignore results from an older load generation or while paused.
                if (result.generation != artworkLoader.generation || artworkLoader.paused) {
                    return;
                }
                final Iterator iterator = list.iterator();
                Object next;
                while (iterator.hasNext()) {
                    next = iterator.next();
                    final ImageLoadRequest imageLoadRequest = (ImageLoadRequest) next;
                    final ImageView imageView = (ImageView)imageLoadRequest.viewRef.get();
                    if (imageView == null) {
                        continue;
                    }
                    // Skips views that have since been bound to another request, so a reused view
                    // does not get the wrong image.
                    if (artworkLoader.viewRequests.get(imageView) != imageLoadRequest) {
                        continue;
                    }
                    if (!Intrinsics.areEqual(imageLoadRequest.loadedKey, result.key)) {
                        continue;
                    }
                    if (bitmap != null) {
                        imageView.setImageBitmap(bitmap);
                        imageLoadRequest.shownKey = result.key;
                    } else {
                        // A null bitmap marks the key as failed, so the view is not queued again
                        // for the same key.
                        imageLoadRequest.placeholderKey = result.key;
                    }
                }
                // Queue up to 24 visible views that still have no image.
                final Rect rect = new Rect();
                final Collection values = artworkLoader.viewRequests.values();
                Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                final Iterable requests = CollectionsKt.toList(values);
                final ArrayList list2 = new ArrayList<>();
                final Iterator iterator2 = requests.iterator();
                while (iterator2.hasNext()) {
                    next = iterator2.next();
                    final ImageLoadRequest imageLoadRequest2 = (ImageLoadRequest) next;
                    // Requests already showing their image or already marked failed for the
                    // current key are not loaded again.
                    if (Intrinsics.areEqual(imageLoadRequest2.shownKey, imageLoadRequest2.loadedKey) || Intrinsics.areEqual(imageLoadRequest2.placeholderKey, imageLoadRequest2.loadedKey)) {
                        continue;
                    }
                    final ImageView imageView2 = (ImageView)imageLoadRequest2.viewRef.get();
                    // getGlobalVisibleRect returns false for views not on screen, so only visible
                    // views are queued.
                    if (imageView2 == null || !imageView2.getGlobalVisibleRect(rect)) {
                        continue;
                    }
                    list2.add(next);
                }
                // Sorted by ItemComparator(6) and capped at 24, so at most 24 loads are queued per
                // result.
                final Iterator iterator3 = CollectionsKt.take(CollectionsKt.sortedWith(list2, new SortComparator(6)), 24).iterator();
                while (iterator3.hasNext()) {
                    next = iterator3.next();
                    artworkLoader.enqueue((ImageLoadRequest)next);
                }
                return;
            case 1:
                final TvTools tvTools = (TvTools)primary;
                final AlertDialog alertDialog = (AlertDialog)secondary;
                final QrSession session = (QrSession)tertiary;
                final String url = session.url;
                final LinearLayout linearLayout = (LinearLayout)quaternary;
                // If the dialog has closed or been replaced while the session started, the session
                // is closed and not shown.
                if ((AlertDialog)tvTools.activeDialog != alertDialog) {
                    session.close();
                    return;
                }
                tvTools.activeSession = session;
                linearLayout.removeAllViews();
                final LinearLayout linearLayout2 = new LinearLayout((MainActivity)tvTools.activity);
                linearLayout2.setGravity(16);
                // The QR code is 185dp square; the text column takes the remaining width through
                // weight 1.
                linearLayout2.addView(tvTools.createQrCode(url), new LinearLayout.LayoutParams(tvTools.dp(185), tvTools.dp(185)));
                final ViewGroup column = tvTools.createColumn();
                column.addView(tvTools.createLabel("\u624b\u673a\u626b\u7801\u540e\u7528\u6d4f\u89c8\u5668\u6253\u5f00\uff0c\u8f93\u5165\u5267\u540d\u53d1\u9001\u5230\u7535\u89c6\u3002\n\u9700\u8fde\u63a5\u540c\u4e00\u5c40\u57df\u7f51\uff1b\u5173\u95ed\u7a97\u53e3\u5373\u5931\u6548\uff0c\u6700\u957f 5 \u5206\u949f\u3002", 16.0f));
                column.addView(tvTools.createLabel(url, 12.0f));
                linearLayout2.addView(column, new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout.addView(linearLayout2);
                return;
            case 2:
                final TvTools tvTools2 = (TvTools)primary;
                final Dialog dialog = (AlertDialog)secondary;
                final PlayerEventHandler playerEventHandler = (PlayerEventHandler)tertiary;
                final String query = (String)quaternary;
                // The query is delivered only if its dialog is still the active one, so a late
                // reply from a closed dialog is dropped.
                if ((AlertDialog)tvTools2.activeDialog == dialog) {
                    dialog.dismiss();
                    playerEventHandler.invoke(query);
                    return;
                }
                return;
            case 3:
                final TvTools tvTools3 = (TvTools)primary;
                final AlertDialog alertDialog2 = (AlertDialog)secondary;
                final RestoreSession session2 = (RestoreSession)tertiary;
                final String restoreUrl = session2.url;
                final LinearLayout linearLayout3 = (LinearLayout)quaternary;
                if ((AlertDialog)tvTools3.activeDialog != alertDialog2) {
                    session2.close();
                    return;
                }
                tvTools3.activeSession = session2;
                linearLayout3.removeAllViews();
                final LinearLayout linearLayout4 = new LinearLayout((MainActivity)tvTools3.activity);
                linearLayout4.setGravity(16);
                linearLayout4.addView(tvTools3.createQrCode(restoreUrl), new LinearLayout.LayoutParams(tvTools3.dp(185), tvTools3.dp(185)));
                final ViewGroup column2 = tvTools3.createColumn();
                column2.addView(tvTools3.createLabel("\u624b\u673a\u626b\u7801\uff0c\u7528\u6d4f\u89c8\u5668\u4e0b\u8f7d\u5907\u4efd\u6216\u9009\u62e9\u5907\u4efd\u6587\u4ef6\u6062\u590d\u3002\n\u4ec5\u9650\u540c\u4e00\u5c40\u57df\u7f51\uff1b\u5173\u95ed\u5373\u5931\u6548\uff0c\u6700\u957f 5 \u5206\u949f\u3002\u6062\u590d\u9700\u5728\u7535\u89c6\u786e\u8ba4\u3002", 16.0f));
                column2.addView(tvTools3.createLabel(restoreUrl, 12.0f));
                linearLayout4.addView(column2, new LinearLayout.LayoutParams(0, -2, 1.0f));
                linearLayout3.addView(linearLayout4);
                return;
            default:
                // Releases an AudioTrack off the main thread and then notifies the listener on its
                // handler's thread.
                final AudioTrack audioTrack = (AudioTrack)primary;
                final AudioSinkListener listener = (AudioSinkListener)secondary;
                final Handler handler = (Handler)tertiary;
                final AudioTrackConfig config = (AudioTrackConfig)quaternary;
                try {
                    audioTrack.flush();
                    audioTrack.release();
                }
                finally {
                    // The notification is posted only while the handler's looper thread is still
                    // alive.
                    if (listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new EngineTask(listener, config, 20));
                    }
                    // Shut the release executor down once no release is pending.
                    synchronized (DefaultAudioSink.releaseExecutorLock) {
                        // Counts pending releases under the shared lock; the last one shuts down
                        // and clears the executor so a new one can be created.
                        if (--DefaultAudioSink.pendingReleaseCount == 0) {
                            DefaultAudioSink.releaseExecutor.shutdown();
                            DefaultAudioSink.releaseExecutor = null;
                        }
                    }
                }
                return;
        }
    }
}
