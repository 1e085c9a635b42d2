package app.player;

import app.catalog.Detail;

/**
 * Where a series' episode list is looked up for its tile's episode count: ActionTask kind 1
 * returns library.detailOf(id).episodes.size() (run off the main thread, e.g. by the favorite
 * check, since the lookup may go to the content site).
 */
public final class SeriesTile {
    /** Looks up a series' detail by id; may block. */
    public interface DetailSource {
        Detail detailOf(String seriesId);
    }

    public final DetailSource library;

    public SeriesTile(DetailSource library) {
        this.library = library;
    }
}
