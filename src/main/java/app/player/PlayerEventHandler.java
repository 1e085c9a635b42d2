package app.player;

import callbacks.Consumer;
import checks.Guards;
import core.Done;
import com.hongguotv.nativeapp.MainActivity;

/**
 * A single Consumer class dispatching on kind. Each kind expects a different value type, and a
 * wrong cast throws ClassCastException. Every branch returns Done.VALUE.
 */
public final class PlayerEventHandler implements Consumer {
    public final int kind;

    public PlayerEventHandler(MainActivity mainActivity, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0: {
                String checkedTag = (String) value;
                int activityFlags = MainActivity.DEFAULT_ORIENTATION;
                Guards.requireParameter(checkedTag, "it");
                activity.focusTag = checkedTag;
                return Done.VALUE;
            }
            case 1: {
                long position = (Long) value;
                // Seeks are dropped unless the flag is on and the current category is exactly
                // "player".
                if (!activity.favoritesEnabled || !Guards.areEqual(activity.currentCategory, "player")) {
                    return Done.VALUE;
                }
                activity.seekTo(position);
                return Done.VALUE;
            }
            case 2: {
                int delta = (Integer) value;
                int activityFlags = MainActivity.DEFAULT_ORIENTATION;
                activity.stepEpisode(delta);
                return Done.VALUE;
            }
            case 3: {
                Throwable error = (Throwable) value;
                int activityFlags = MainActivity.DEFAULT_ORIENTATION;
                Guards.requireParameter(error, "problem");
                activity.showPlaybackError(error);
                return Done.VALUE;
            }
            case 4: {
                String checkedQuery = (String) value;
                int activityFlags = MainActivity.DEFAULT_ORIENTATION;
                Guards.requireParameter(checkedQuery, "it");
                Library library = activity.library;
                // A null library fails loudly through failUninitialized. The throw only satisfies
                // the compiler, since that call is expected not to return.
                if (library == null) {
                    Guards.failUninitialized("library");
                    throw null;
                }
                activity.submitSearch(checkedQuery, library.items());
                return Done.VALUE;
            }
            case 5: {
                int newIndex = (Integer) value;
                activity.currentEpisode = newIndex;
                // Episodes are paged 20 at a time. For example, index 45 lands on page 2 (45 /
                // 20).
                activity.episodePage = newIndex / 20;
                activity.showDetail(true);
                return Done.VALUE;
            }
            default: {
                Throwable error = (Throwable) value;
                int activityFlags = MainActivity.DEFAULT_ORIENTATION;
                Guards.requireParameter(error, "problem");
                // Once the activity is destroyed the error is dropped entirely, not even stored.
                if (!activity.isDestroyed()) {
                    activity.loadError = error;
                    // The error is always stored first. It is only shown on screen when the flag
                    // is set.
                    if (!activity.favoritesEnabled) {
                        return Done.VALUE;
                    }
                    activity.showError(activity.createPage(null), error, new MainActionTask(activity, 0));
                }
                return Done.VALUE;
            }
        }
    }

    public final MainActivity activity;
}
