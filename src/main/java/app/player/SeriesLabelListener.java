package app.player;

import app.catalog.Series;

// Receives the text PlaybackMetricsReporter's label function makes for a series item.
public interface SeriesLabelListener {
    /**
     * Called with the series and its label. updateMediaSession uses the label as the session
     * title.
     */
    void onLabel(Series series, String label);
}
