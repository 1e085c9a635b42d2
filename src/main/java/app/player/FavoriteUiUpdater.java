/*
 * Click actions on a series detail screen, chosen by kind: kind 0 toggles the favourite state and
 * updates its label, any other kind opens the episode jump picker. The TextView is read from
 * holder at invoke time, so holder can be filled after the task is created.
 */
package app.player;

import android.widget.TextView;

import app.catalog.Detail;
import app.catalog.TvTools;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

public final class FavoriteUiUpdater implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final Detail detail;
    public final Ref.ObjectRef holder;

    public FavoriteUiUpdater(MainActivity mainActivity, Detail detail, Ref.ObjectRef holder, int kind) {
        this.kind = kind;
        this.activity = mainActivity;
        this.detail = detail;
        this.holder = holder;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (kind) {
            case 0:
                {
                    MainActivity mainActivity = this.activity;
                    FavoriteMonitor monitor = mainActivity.favoriteMonitor;
                    monitor.refresh();
                    Library library = mainActivity.library;
                    Detail detail = this.detail;
                    boolean favorited = library.toggleFavorite(detail.series);
                    // Becoming a favourite also records a watch entry with the episode count and
                    // the current time; unfavouriting records nothing.
                    if (favorited) {
                        library.recordWatch(detail.series.id, detail.episodes.size(), System.currentTimeMillis(), true);
                    }
                    // The label shows one text when favourited and another when not.
                    Object view = this.holder.element;
                    ((TextView) view).setText(favorited ? "\u5df2\u6536\u85cf" : "\u6536\u85cf");
                    break;
                }
            default:
                {
                    MainActivity mainActivity = this.activity;
                    TvTools tools = mainActivity.tvTools;
                    int size = this.detail.episodes.size();
                    int current = mainActivity.currentEpisode;
                    Object view = this.holder.element;
                    // The picker gets the episode count, the current episode and the label as its
                    // anchor; its result goes to a PlayerEventHandler of kind 5.
                    tools.showJumpPicker(size, current, (TextView) view, new PlayerEventHandler(mainActivity, 5));
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
