package app.player;

import com.hongguotv.nativeapp.MainActivity;

import java.util.List;

import app.catalog.Series;
import app.catalog.WatchRecord;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Gets the index picked in the record list (MainActionTask 7, kind 1) and asks before deleting that
 * record's local progress. Favorites are kept.
 */
public final class RecordDeleteAction implements Function1 {
    public final MainActivity activity;
    public final List<WatchRecord> records;
    public final int kind;

    public RecordDeleteAction(MainActivity activity, List<WatchRecord> records, int kind) {
        this.activity = activity;
        this.records = records;
        this.kind = kind;
    }

    @Override
    public Object invoke(Object value) {
        // The picked row arrives boxed in an Object, since Function1 has no int form. Anything but
        // an Integer throws ClassCastException here.
        int index = ((Integer) value).intValue();
        // The list is the one the titles were built from, so the index maps back to its record.
        Series series = records.get(index).series;
        // Deletion waits for the confirm dialog and then runs ProgressClearTask kind 0. genreText
        // is the button that focus returns to.
        activity.tvTools.confirm("删除观看记录", "删除《" + series.title + "》的本机观看进度？收藏会保留。", activity.genreText,
                new ProgressClearTask(activity, series, 0));
        return Unit.INSTANCE;
    }
}
