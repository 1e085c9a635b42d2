package app.player;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Detail;
import app.catalog.TvTools;
import kotlin.jvm.functions.Function1;

/**
 * The player's episode picker: a dialog holding a compact EpisodeGrid on the playing episode.
 * The chosen index goes to onPick (PlaybackSettingsHandler kind 1), which closes this dialog.
 */
public final class EpisodePicker {
    public final AlertDialog dialog;
    public final EpisodeGrid grid;

    public EpisodePicker(MainActivity activity, Detail detail, int currentIndex, TextView anchor, Function1 onPick) {
        TvTools tools = activity.tvTools;
        grid = new EpisodeGrid(new DetailHost(activity, detail), currentIndex, true, onPick);
        LinearLayout root = new LinearLayout(activity);
        root.setPadding(tools.dp(16), tools.dp(8), tools.dp(16), tools.dp(8));
        root.addView(grid, new LinearLayout.LayoutParams(-2, -2));
        // Falls back to the bare title when the series or its title is missing.
        String title = detail.series == null || detail.series.title == null ? "选集" : "选集 · " + detail.series.title;
        dialog = new AlertDialog.Builder(activity).setTitle(title).setView(root).create();
        // Shown as the tools' active dialog, so a list refresh meanwhile only relabels.
        tools.show(dialog, anchor);
        // Called after show so focus lands on the playing episode's cell; the grid was built
        // without taking focus.
        grid.render();
    }
}
