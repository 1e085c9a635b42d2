package app.player;

import app.catalog.Detail;

/**
 * Where a series' episode list is looked up for its tile's episode count: ActionTask kind 1
 * returns library.detailOf(id).episodes.size(). FavoriteMonitor runs it off the main thread with the
 * content client's detail fetch as the source.
 */
public final class SeriesTile {
    /** Looks up a series' detail by id; may block. */
    public interface DetailSource {
        Detail detailOf(String seriesId);
    }

    /**
     * The tile's episode count is whatever this source returns when ActionTask runs. Nothing is
     * cached here.
     */
    public final DetailSource library;

    public SeriesTile(DetailSource library) {
        this.library = library;
    }
}
