package app.catalog;

import org.json.JSONObject;

/**
 * Where a series was left: the episode (id and index), the position and duration in ms, whether
 * that episode was watched to the end, and when the record was written (wall-clock ms).
 */
public final class WatchRecord {
    public final Series series;
    public final String episodeId;
    public final int episodeIndex;
    public final long position;
    public final long duration;
    public final boolean finished;
    public final long updatedAt;

    public WatchRecord(Series series, String episodeId, int episodeIndex, long position, long duration, boolean finished, long updatedAt) {
        // Not normalised here; fromJson only builds records with a non-null series.
        this.series = series;
        this.episodeId = episodeId == null ? "" : episodeId;
        this.episodeIndex = episodeIndex;
        this.position = position;
        this.duration = duration;
        this.finished = finished;
        this.updatedAt = updatedAt;
    }

    /**
     * Reads one entry as JsonSerializer kind 2 writes it ("completed" is the stored name of
     * finished); null when the series is missing, so one bad entry is skipped.
     */
    public static WatchRecord fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        Series series = Series.fromJson(json.optJSONObject("series"));
        if (series == null) {
            return null;
        }
        // Negative index, position and duration are clamped to 0; updatedAt is taken as stored.
        return new WatchRecord(series, json.optString("episodeId", ""), Math.max(json.optInt("episodeIndex", 0), 0),
                Math.max(json.optLong("position", 0L), 0L), Math.max(json.optLong("duration", 0L), 0L),
                json.optBoolean("completed", false), json.optLong("updatedAt", 0L));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WatchRecord)) {
            return false;
        }
        WatchRecord that = (WatchRecord) other;
        // updatedAt takes part, so the same position written again later is a different record.
        return series.equals(that.series) && episodeId.equals(that.episodeId) && episodeIndex == that.episodeIndex
                && position == that.position && duration == that.duration && finished == that.finished
                && updatedAt == that.updatedAt;
    }

    @Override
    public int hashCode() {
        // Builds on Series.hashCode, which covers every series field.
        int result = series.hashCode();
        result = result * 31 + episodeId.hashCode();
        result = result * 31 + Integer.hashCode(episodeIndex);
        result = result * 31 + Long.hashCode(position);
        result = result * 31 + Long.hashCode(duration);
        result = result * 31 + Boolean.hashCode(finished);
        result = result * 31 + Long.hashCode(updatedAt);
        return result;
    }

    @Override
    public String toString() {
        return "WatchRecord(series=" + series + ", episodeId=" + episodeId + ", episodeIndex=" + episodeIndex
                + ", position=" + position + ", duration=" + duration + ", finished=" + finished
                + ", updatedAt=" + updatedAt + ")";
    }
}
