/*
 * Pairs a series with the label shown for it, a resume flag and an optional progress value, all
 * compared and hashed by value. The three-argument constructor builds entries without progress and
 * derives resume from a bit mask.
 */
package app.player;

import app.catalog.Series;
import text.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class SeriesEntry {
    public final Series series;
    public final String label;
    public final boolean resume;
    public final Integer progress;

    /**
     * Other mask bits are ignored: mask 5 (4+1) gives resume false, and mask 3 gives true.
     */
    public SeriesEntry(Series series, String label, int mask) {
        // The resume flag is true unless bit 4 is set in mask; progress is always null here, so a
        // value of 4 gives resume false.
        this(series, label, (mask & 4) == 0, null);
    }

    public SeriesEntry(Series series, String label, boolean resume, Integer progress) {
        // series and label must be non-null; progress may be null and hashes as 0.
        Intrinsics.checkNotNullParameter(series, "series");
        Intrinsics.checkNotNullParameter(label, "label");
        this.series = series;
        this.label = label;
        this.resume = resume;
        this.progress = progress;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SeriesEntry)) {
            return false;
        }
        SeriesEntry that = (SeriesEntry) other;
        if (!Intrinsics.areEqual(this.series, that.series) || !Intrinsics.areEqual(this.label, that.label) || this.resume != that.resume || !Intrinsics.areEqual(this.progress, that.progress)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // The series hash times 31 is combined with the label through Strings.combineHash before
        // resume and progress are folded in.
        int hash = Strings.combineHash(this.series.hashCode() * 31, 31, this.label);
        int withResume = (Boolean.hashCode(this.resume) + hash) * 31;
        Integer progress = this.progress;
        return withResume + (progress == null ? 0 : progress.hashCode());
    }

    public final String toString() {
        Series series = this.series;
        String label = this.label;
        boolean resume = this.resume;
        Integer progress = this.progress;
        // The text starts with "Entry(" rather than with the class name.
        return "Entry(series=" + series + ", label=" + label + ", resume=" + resume + ", progress=" + progress + ")";
    }
}
