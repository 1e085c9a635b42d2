/*
 * When invoked, runs one of several history actions chosen by kind and returns Unit, so it fits
 * wherever a no-argument callback is expected. Kind 0 shows a confirmation whose confirm action is
 * a new instance with kind 3. Kind 1 re-renders the screen and refreshes favorites. Kind 2 clears
 * saved searches. Any other value, including 3, wipes watch progress. Each branch reads a
 * late-initialized activity field and throws if that field was never set.
 */
package app.player;

import app.catalog.LibraryState;
import app.catalog.TvTools;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.collections.EmptySet;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ClearHistoryAction implements Function0 {
    public final int kind;
    public final MainActivity activity;

    public ClearHistoryAction(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        // One shared empty list serves both the searches reset and the progress reset.
        EmptyList empty = EmptyList.INSTANCE;
        switch (kind) {
            case 0:
                // Ask for confirmation; kind 3 performs the clearing.
                TvTools tvTools = activity.tvTools;
                if (tvTools != null) {
                    tvTools.confirm("清空观看记录", "将删除本机所有观看进度，收藏会保留。", activity.genreText, new ClearHistoryAction(activity, 3));
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                    throw null;
                }
            case 1:
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                // Skipped after the activity is destroyed or while it is stopped.
                if (!activity.isDestroyed() && activity.started) {
                    MainActivity.renderScreen(activity, true, 6);
                    FavoriteMonitor favoriteMonitor = activity.favoriteMonitor;
                    if (favoriteMonitor != null) {
                        favoriteMonitor.refresh(false);
                        break;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                        throw null;
                    }
                }
                break;
            // Kind 2 resets saved searches to an empty list and stores only that key.
            case 2:
                Library library = activity.library;
                if (library != null) {
                    library.state().searches = empty;
                    library.save("searches");
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
            default:
                Library libraryToClear = activity.library;
                if (libraryToClear != null) {
                    LibraryState state = libraryToClear.state();
                    // The progress list, its lookup map keyed by id and the watched-id set are
                    // cleared together. Both saved keys are then written in a single save call.
                    state.progress = empty;
                    state.progressById.clear();
                    state.watchedIds = EmptySet.INSTANCE;
                    libraryToClear.save("progress", "watched");
                    // The focus tag is reset before the re-render, so the render never sees the
                    // previous tag.
                    activity.focusTag = "";
                    MainActivity.renderScreen(activity, false, 7);
                    break;
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
        }
        return Unit.INSTANCE;
    }
}
