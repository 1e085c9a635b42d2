package app.player;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Unit;
import com.hongguotv.nativeapp.MainActivity;

/**
 * A single Consumer class dispatching on kind. Each kind expects a different value type, and a
 * wrong cast throws ClassCastException. Every branch returns Unit.INSTANCE.
 */
public final class PlayerEventHandler implements Function1 {
    public final int kind;

    public PlayerEventHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                String tag = (String) value;
                Intrinsics.checkNotNullParameter(tag, "it");
                activity.focusTag = tag;
                return Unit.INSTANCE;
            }
            case 1: {
                long position = (Long) value;
                // Seeks are dropped unless the activity is started and the current category is exactly
                // "player".
                if (!activity.started || !Intrinsics.areEqual(activity.currentCategory, "player")) {
                    return Unit.INSTANCE;
                }
                activity.seekTo(position);
                return Unit.INSTANCE;
            }
            case 2: {
                int delta = (Integer) value;
                activity.stepEpisode(delta);
                return Unit.INSTANCE;
            }
            case 3: {
                Throwable error = (Throwable) value;
                Intrinsics.checkNotNullParameter(error, "problem");
                activity.showPlaybackError(error);
                return Unit.INSTANCE;
            }
            case 4: {
                String query = (String) value;
                Intrinsics.checkNotNullParameter(query, "it");
                Library library = activity.library;
                // A null library fails loudly through throwUninitializedPropertyAccessException. The
                // throw only satisfies the compiler, since that call is expected not to return.
                if (library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                activity.submitSearch(query, library.currentType());
                return Unit.INSTANCE;
            }
            case 5: {
                int episodeIndex = (Integer) value;
                activity.currentEpisode = episodeIndex;
                // Episodes are paged 20 at a time. For example, index 45 lands on page 2 (45 /
                // 20).
                activity.episodePage = episodeIndex / EpisodeGrid.PAGE_SIZE;
                activity.showDetail(true);
                return Unit.INSTANCE;
            }
            default: {
                Throwable error = (Throwable) value;
                Intrinsics.checkNotNullParameter(error, "problem");
                // Once the activity is destroyed the error is dropped entirely, not even stored.
                if (!activity.isDestroyed()) {
                    activity.loadError = error;
                    // The error is always stored first. It is only shown on screen while the
                    // activity is started.
                    if (!activity.started) {
                        return Unit.INSTANCE;
                    }
                    activity.showError(activity.createPage(null), error, new MainActionTask(activity, 0));
                }
                return Unit.INSTANCE;
            }
        }
    }

    public final MainActivity activity;
}
