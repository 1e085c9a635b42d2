package app.catalog;

import org.json.JSONObject;

/**
 * One series as the lists, the library and the caches keep it. Every field is a non-null string
 * (blank when unknown); equality compares every field.
 */
public final class Series {
    public final String id;
    public final String title;
    public final String cover;
    public final String description;
    public final String tags;
    public final String badge;

    public Series(String id, String title, String cover, String description, String tags, String badge) {
        // Nulls become blank here, so equals, hashCode and toJson never meet a null field.
        this.id = id == null ? "" : id;
        this.title = title == null ? "" : title;
        this.cover = cover == null ? "" : cover;
        this.description = description == null ? "" : description;
        this.tags = tags == null ? "" : tags;
        this.badge = badge == null ? "" : badge;
    }

    /**
     * Each set bit in mask keeps the field from self instead of the argument: 1 id, 2 title,
     * 4 cover, 8 description, 16 tags, 32 badge (mask 55 replaces only the description).
     */
    public static Series copy(Series self, String id, String title, String cover, String description, String tags, String badge, int mask) {
        // Mask 0 takes every argument; mask 63 gives a copy equal to self.
        if ((mask & 1) != 0) {
            id = self.id;
        }
        if ((mask & 2) != 0) {
            title = self.title;
        }
        if ((mask & 4) != 0) {
            cover = self.cover;
        }
        if ((mask & 8) != 0) {
            description = self.description;
        }
        if ((mask & 16) != 0) {
            tags = self.tags;
        }
        if ((mask & 32) != 0) {
            badge = self.badge;
        }
        return new Series(id, title, cover, description, tags, badge);
    }

    /** The stored form; fromJson reads it back. */
    public final JSONObject toJson() {
        try {
            return new JSONObject()
                    .put("id", id)
                    .put("title", title)
                    .put("cover", cover)
                    .put("description", description)
                    .put("tags", tags)
                    .put("badge", badge);
        } catch (org.json.JSONException e) {
            // put only throws for non-finite numbers, and every value here is a string.
            throw new IllegalStateException(e);
        }
    }

    /** Null for anything that is not an object with a non-blank id, so one bad entry is skipped. */
    public static Series fromJson(JSONObject json) {
        if (json == null) {
            return null;
        }
        // Only the id is trimmed; a whitespace-only id counts as missing.
        String id = json.optString("id", "").trim();
        if (id.isEmpty()) {
            return null;
        }
        return new Series(id, json.optString("title", ""), json.optString("cover", ""),
                json.optString("description", ""), json.optString("tags", ""), json.optString("badge", ""));
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Series)) {
            return false;
        }
        Series that = (Series) other;
        // Compares every field, so two entries with the same id but a different badge are not
        // equal.
        return id.equals(that.id) && title.equals(that.title) && cover.equals(that.cover)
                && description.equals(that.description) && tags.equals(that.tags) && badge.equals(that.badge);
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals, so equal series always hash alike.
        int result = id.hashCode();
        result = result * 31 + title.hashCode();
        result = result * 31 + cover.hashCode();
        result = result * 31 + description.hashCode();
        result = result * 31 + tags.hashCode();
        result = result * 31 + badge.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Series(id=" + id + ", title=" + title + ", cover=" + cover + ", description=" + description
                + ", tags=" + tags + ", badge=" + badge + ")";
    }
}
