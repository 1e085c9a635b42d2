package app.player;

import app.catalog.Series;
import text.Strings;
import kotlin.jvm.internal.Intrinsics;

/**
 * A series with its display label, resume flag and optional progress.
 */
public final class SeriesEntry {
    public final Series series;
    public final String label;
    public final boolean resume;
    public final Integer progress;

    public SeriesEntry(Series series, String str, int i) {
        // The resume flag is true unless bit 4 is set in i; progress is always null here, so a
        // value of 4 gives resume false.
        this(series, str, (i & 4) == 0, null);
    }

    public SeriesEntry(Series series, String str, boolean z, Integer num) {
        // Series and label must be non-null; progress may be null when unknown.
        Intrinsics.checkNotNullParameter(series, "series");
        Intrinsics.checkNotNullParameter(str, "label");
        this.series = series;
        this.label = str;
        this.resume = z;
        this.progress = num;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SeriesEntry)) {
            return false;
        }
        SeriesEntry other = (SeriesEntry) obj;
        if (!Intrinsics.areEqual(this.series, other.series) || !Intrinsics.areEqual(this.label, other.label) || this.resume != other.resume || !Intrinsics.areEqual(this.progress, other.progress)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash chain in field order, with 0 for null progress.
        int hash = Strings.combineHash(this.series.hashCode() * 31, 31, this.label);
        int hashCode = (Boolean.hashCode(this.resume) + hash) * 31;
        Integer num = this.progress;
        return hashCode + (num == null ? 0 : num.hashCode());
    }

    public final String toString() {
        Series series = this.series;
        String str = this.label;
        boolean z = this.resume;
        Integer num = this.progress;
        return "Entry(series=" + series + ", label=" + str + ", resume=" + z + ", progress=" + num + ")";
    }
}
