/*
 * Pairs a series with its episode list and compares, hashes and prints them by value; equals and
 * hashCode dereference both fields, so neither may be null there.
 */
package app.catalog;

import java.util.ArrayList;

public final class Detail {
    public final Series series;
    public final ArrayList episodes;

    public Detail(final Series series, final ArrayList episodes) {
        this.series = series;
        this.episodes = episodes;
    }

    public boolean equals(final Object other) {
        if (this != other) {
            if (!(other instanceof Detail) || !this.series.equals(((Detail)other).series) || !this.episodes.equals(((Detail)other).episodes)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int result = this.series.hashCode();
        result = result * 31 + this.episodes.hashCode();
        return result;
    }

    public String toString() {
        return "Detail(series=" + this.series + ", episodes=" + this.episodes + ")";
    }
}
