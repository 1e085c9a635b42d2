/*
 * Runs short UI actions chosen by an integer kind, each reading its own types out of the shared
 * target and argument fields. They cover the episode jump picker, an episode count lookup,
 * forwarding a value to a callback, switching the search type, submitting a search, and confirming
 * that search history should be cleared. Every branch except kind 1 returns Unit.
 */
package app.player;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import app.catalog.Detail;
import app.catalog.SearchType;
import app.catalog.Series;
import app.catalog.TvTools;

import com.hongguotv.nativeapp.MainActivity;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

/** Lambda values for TV actions and short state updates. */
public final class ActionTask implements Function0 {
    /**
     * Chooses the branch in invoke; the cast types of target and argument depend on it.
     */
    public final int kind;
    public final Object target;
    public final Object argument;

    public ActionTask(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    /**
     * Any kind above 5 falls to the default branch, so a wrong kind fails with a
     * ClassCastException rather than doing nothing.
     */
    @Override public Object invoke() {
        switch (kind) {
            case 0: {
                EpisodeGrid grid = (EpisodeGrid) target;
                // The anchor view is read from the Ref only when the action runs, so it picks up
                // whatever view was stored after construction.
                Ref.ObjectRef jumpRef = (Ref.ObjectRef) argument;
                DetailHost host = grid.host;
                int index = grid.focusIndex;
                TextView anchor = (TextView) jumpRef.element;
                // When a number is picked, the callback moves the grid's focus and page to it and
                // redraws.
                PageIndexSetter callback = new PageIndexSetter(0, grid);
                MainActivity activity = host.activity;
                Detail detail = host.detail;
                TvTools tools = activity.tvTools;
                tools.showJumpPicker(detail.episodes.size(), index, anchor, callback);
                return Unit.INSTANCE;
            }
            // Returns the boxed episode count of the series' detail as looked up through the
            // tile's library.
            case 1: return Integer.valueOf(((SeriesTile) target).library.detailOf(((Series) argument).id).episodes.size());
            case 2: ((Function1) target).invoke(argument); return Unit.INSTANCE;
            case 3: ((Function1) target).invoke((Exception) argument); return Unit.INSTANCE;
            case 4: {
                MainActivity activity = (MainActivity) target;
                SearchType type = (SearchType) argument;
                // Selecting the type that is already current does nothing, so a repeated press
                // does not reload.
                if (activity.library.currentType() != type) {
                    activity.cancelLoading();
                    EditText input = activity.searchInput;
                    // The typed keyword is saved before the state reset, so the new type's load
                    // can search with it.
                    if (input != null) activity.keyword = StringsKt.trim(input.getText().toString()).toString();
                    activity.library.selectType(type);
                    // Saved focus and scroll for slots 0 and 1 are dropped so the new type starts
                    // at the top.
                    for (int index = 0; index < 2; index++) {
                        activity.savedFocus.remove(Integer.valueOf(index));
                        activity.savedScroll.remove(Integer.valueOf(index));
                    }
                    activity.clearResults();
                    activity.currentPage = 1;
                    activity.episodeList = EmptyList.INSTANCE;
                    activity.hasNextPage = false;
                    activity.episodeSource = null;
                    activity.focusTag = "";
                    activity.savedState = null;
                    // Loads with the flag set when tab 0 is active or a keyword is present;
                    // otherwise the flag is false.
                    MainActivity.loadPage(activity, activity.tabIndex == 0 || !StringsKt.isBlank(activity.keyword) ? true : false, 2);
                }
                return Unit.INSTANCE;
            }
            case 5: {
                EditText editText = (EditText) target;
                MainActivity activity = (MainActivity) argument;
                String query = StringsKt.trim(editText.getText().toString()).toString();
                // A blank query submits nothing and keeps focus in the text field.
                if (StringsKt.isBlank(query)) editText.requestFocus(); else activity.submitSearch(query, activity.library.currentType());
                return Unit.INSTANCE;
            }
            default: {
                MainActivity activity = (MainActivity) target;
                TvTools tools = activity.tvTools;
                // The argument view anchors the confirm dialog; clearing happens only after the
                // user accepts.
                tools.confirm("清空搜索历史", "清除本机保存的搜索词？", (View) argument,
                    new ClearHistoryAction(activity, 2));
                return Unit.INSTANCE;
            }
        }
    }
}
