package app.player;

import android.util.Log;

import app.catalog.CancelScope;
import app.catalog.Player;
import app.catalog.ContentClient;
import okhttp3.OkHttpClient;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.internal.Ref;

/**
 * Opens the next episode's stream in the background and hands it to the player as a prepared next
 * item.
 */
public final class PrepareNextRunnable implements Runnable {
    public final CancelScope series;
    public final MainActivity activity;
    public final long id;
    public final String name;
    public final OkHttpClient player;
    public final ContentClient tools;
    public final String url;
    public final int index;

    public PrepareNextRunnable(CancelScope controller, MainActivity mainActivity, long j, String str, OkHttpClient onlyPlayWindowPlayer, ContentClient playCoordinator, String str2, int i) {
        this.series = controller;
        this.activity = mainActivity;
        this.id = j;
        this.name = str;
        this.player = onlyPlayWindowPlayer;
        this.tools = playCoordinator;
        this.url = str2;
        this.index = i;
    }

    @Override
    public final void run() {
        CancelScope controller = series;
        MainActivity mainActivity = activity;
        long j = id;
        String str = name;
        OkHttpClient onlyPlayWindowPlayer = player;
        ContentClient playCoordinator = tools;
        String str2 = url;
        int i = index;
        int i2 = MainActivity.DEFAULT_ORIENTATION;
        // The holder gets the player as soon as it opens, so it can be closed even when a later
        // step fails.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        try {
            Player player = (Player) controller.execute(new OpenStreamTask(onlyPlayWindowPlayer, playCoordinator, str2, i, holder));
            // When commit returns false it has already closed the opened player.
            if (mainActivity.cleanupTask2.commit(j, str, player)) {
                Log.i("HongguoTV", "Next episode prepared near end");
                return;
            }
        } catch (Exception e) {
            // Release a player that was opened before the failure.
            Player player2 = (Player) holder.element;
            if (player2 != null) {
                player2.close();
            }
        }
    }
}
