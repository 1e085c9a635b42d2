/*
 * Runs one of five jobs chosen by kind, casting its four constructor arguments to the types that
 * job expects. Kind 0 hands a finished artwork load to the ImageLoadRequests waiting for it and
 * then queues more visible views. Kinds 1 and 3 fill a QR-code dialog once its session is ready.
 * Kind 2 passes a submitted query on and closes its dialog. Any other kind releases an AudioTrack
 * and updates DefaultAudioSink's release bookkeeping. Callers must pass the arguments in the order
 * each kind casts them, or run throws ClassCastException.
 */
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

public final class DeferredUiTask implements Runnable {
    /**
     * Picks the job in run: 0, 1, 2 or 3, and any other value means audio release. What primary
     * through quaternary hold depends on it.
     */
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
                final PendingLoad load = (PendingLoad)primary;
                final ArtworkLoader artworkLoader = (ArtworkLoader)secondary;
                final List waiting = (List)tertiary;
                final Bitmap bitmap = (Bitmap)quaternary;
                // Ignore results from an older load generation or while paused.
                if (load.generation != artworkLoader.generation || artworkLoader.paused) {
                    return;
                }
                final Iterator waitingIterator = waiting.iterator();
                Object item;
                while (waitingIterator.hasNext()) {
                    item = waitingIterator.next();
                    final ImageLoadRequest request = (ImageLoadRequest) item;
                    // The view is held weakly, so a view that has already been collected is
                    // skipped.
                    final ImageView view = (ImageView)request.viewRef.get();
                    if (view == null) {
                        continue;
                    }
                    // Only the request currently registered for this view may update it. A view
                    // that was rebound to a newer request keeps that request's result instead.
                    if (artworkLoader.viewRequests.get(view) != request) {
                        continue;
                    }
                    // The request must still want the same url and size that this load produced,
                    // compared by BitmapCacheKey equality.
                    if (!Intrinsics.areEqual(request.loadedKey, load.key)) {
                        continue;
                    }
                    // A null bitmap records the key as placeholderKey instead, which also stops
                    // the scan below from queuing this request again.
                    if (bitmap != null) {
                        view.setImageBitmap(bitmap);
                        request.shownKey = load.key;
                    } else {
                        request.placeholderKey = load.key;
                    }
                }
                // Queue up to 24 visible views that still have no image.
                final Rect rect = new Rect();
                final Collection values = artworkLoader.viewRequests.values();
                Intrinsics.checkNotNullExpressionValue(values, "<get-values>(...)");
                // Iterates a copied list of the map's values, so the enqueue calls below never
                // walk the live map.
                final Iterable requests = CollectionsKt.toList(values);
                final ArrayList missing = new ArrayList<>();
                final Iterator requestIterator = requests.iterator();
                while (requestIterator.hasNext()) {
                    item = requestIterator.next();
                    final ImageLoadRequest candidate = (ImageLoadRequest) item;
                    // A request counts as settled once its loadedKey equals its shownKey or its
                    // placeholderKey. areEqual treats two nulls as equal, so a request with no
                    // loadedKey and no shown key is skipped too.
                    if (Intrinsics.areEqual(candidate.shownKey, candidate.loadedKey) || Intrinsics.areEqual(candidate.placeholderKey, candidate.loadedKey)) {
                        continue;
                    }
                    final ImageView candidateView = (ImageView)candidate.viewRef.get();
                    // getGlobalVisibleRect returns false when no part of the view is on screen, so
                    // off-screen views are not queued.
                    if (candidateView == null || !candidateView.getGlobalVisibleRect(rect)) {
                        continue;
                    }
                    missing.add(item);
                }
                // Sorted by SortComparator(6) and capped at 24, so at most 24 loads are queued per
                // result.
                final Iterator loadIterator = CollectionsKt.take(CollectionsKt.sortedWith(missing, new SortComparator(6)), 24).iterator();
                while (loadIterator.hasNext()) {
                    item = loadIterator.next();
                    artworkLoader.enqueue((ImageLoadRequest)item);
                }
                return;
            case 1:
                final TvTools queryTools = (TvTools)primary;
                final AlertDialog queryDialog = (AlertDialog)secondary;
                final QrSession querySession = (QrSession)tertiary;
                final String queryUrl = querySession.url;
                final LinearLayout queryContent = (LinearLayout)quaternary;
                // If the dialog was closed or replaced while the session was starting, the session
                // is closed here, because no dialog will show it or keep track of it.
                if (queryTools.activeDialog != queryDialog) {
                    querySession.close();
                    return;
                }
                // Storing the session on TvTools ties it to the active dialog.
                queryTools.activeSession = querySession;
                queryContent.removeAllViews();
                final LinearLayout queryRow = new LinearLayout(queryTools.activity);
                // Gravity 16 is Gravity.CENTER_VERTICAL, which lines up the QR image and the text
                // column.
                queryRow.setGravity(16);
                // The QR code encodes the session url and is drawn 185 dp square.
                queryRow.addView(queryTools.createQrCode(queryUrl), new LinearLayout.LayoutParams(queryTools.dp(185), queryTools.dp(185)));
                final ViewGroup queryColumn = queryTools.createColumn();
                queryColumn.addView(queryTools.createLabel("\u624b\u673a\u626b\u7801\u540e\u7528\u6d4f\u89c8\u5668\u6253\u5f00\uff0c\u8f93\u5165\u5267\u540d\u53d1\u9001\u5230\u7535\u89c6\u3002\n\u9700\u8fde\u63a5\u540c\u4e00\u5c40\u57df\u7f51\uff1b\u5173\u95ed\u7a97\u53e3\u5373\u5931\u6548\uff0c\u6700\u957f 5 \u5206\u949f\u3002", 16.0f));
                queryColumn.addView(queryTools.createLabel(queryUrl, 12.0f));
                // A width of 0 with weight 1 lets the text column take the rest of the row. -2 is
                // WRAP_CONTENT for its height.
                queryRow.addView(queryColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                queryContent.addView(queryRow);
                return;
            case 2:
                final TvTools replyTools = (TvTools)primary;
                final Dialog replyDialog = (AlertDialog)secondary;
                final PlayerEventHandler onQuery = (PlayerEventHandler)tertiary;
                final String query = (String)quaternary;
                // The query is delivered only while this dialog is still the active one. A query
                // from a dialog that has since been replaced is dropped without dismissing
                // anything.
                if (replyTools.activeDialog == replyDialog) {
                    replyDialog.dismiss();
                    onQuery.invoke(query);
                    return;
                }
                return;
            // Same flow as kind 1, but for a RestoreSession and with its own instruction text.
            case 3:
                final TvTools restoreTools = (TvTools)primary;
                final AlertDialog restoreDialog = (AlertDialog)secondary;
                final RestoreSession restoreSession = (RestoreSession)tertiary;
                final String restoreUrl = restoreSession.url;
                final LinearLayout restoreContent = (LinearLayout)quaternary;
                if (restoreTools.activeDialog != restoreDialog) {
                    restoreSession.close();
                    return;
                }
                restoreTools.activeSession = restoreSession;
                restoreContent.removeAllViews();
                final LinearLayout restoreRow = new LinearLayout(restoreTools.activity);
                restoreRow.setGravity(16);
                restoreRow.addView(restoreTools.createQrCode(restoreUrl), new LinearLayout.LayoutParams(restoreTools.dp(185), restoreTools.dp(185)));
                final ViewGroup restoreColumn = restoreTools.createColumn();
                restoreColumn.addView(restoreTools.createLabel("\u624b\u673a\u626b\u7801\uff0c\u7528\u6d4f\u89c8\u5668\u4e0b\u8f7d\u5907\u4efd\u6216\u9009\u62e9\u5907\u4efd\u6587\u4ef6\u6062\u590d\u3002\n\u4ec5\u9650\u540c\u4e00\u5c40\u57df\u7f51\uff1b\u5173\u95ed\u5373\u5931\u6548\uff0c\u6700\u957f 5 \u5206\u949f\u3002\u6062\u590d\u9700\u5728\u7535\u89c6\u786e\u8ba4\u3002", 16.0f));
                restoreColumn.addView(restoreTools.createLabel(restoreUrl, 12.0f));
                restoreRow.addView(restoreColumn, new LinearLayout.LayoutParams(0, -2, 1.0f));
                restoreContent.addView(restoreRow);
                return;
            default:
                final AudioTrack audioTrack = (AudioTrack)primary;
                final AudioSinkListener listener = (AudioSinkListener)secondary;
                final Handler handler = (Handler)tertiary;
                final AudioTrackConfig config = (AudioTrackConfig)quaternary;
                // The finally block makes sure the listener post and the pending-release count
                // update still run when flush or release throws.
                try {
                    audioTrack.flush();
                    audioTrack.release();
                }
                finally {
                    // The listener is told on the handler's thread, and only while that thread is
                    // still alive to run the posted EngineTask.
                    if (listener != null && handler.getLooper().getThread().isAlive()) {
                        handler.post(new EngineTask(listener, config, 20));
                    }
                    // Shut the release executor down once no release is pending.
                    synchronized (DefaultAudioSink.releaseExecutorLock) {
                        // The decrement and the shutdown happen under the same lock, so concurrent
                        // releases see one consistent count. The executor is cleared once the
                        // count reaches zero.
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
