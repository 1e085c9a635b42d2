package app.player;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Detail;

/** What an episode grid is shown for: the activity that hosts it and the series' detail. */
public final class DetailHost {
    /**
     * Gives the grid's views their context and supplies the episode list it pages over.
     */
    public final MainActivity activity;
    public final Detail detail;

    public DetailHost(MainActivity activity, Detail detail) {
        this.activity = activity;
        this.detail = detail;
    }
}
