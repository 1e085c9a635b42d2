package app.catalog;

import java.util.List;

/**
 * The content type the app browses and searches. `key` names it in the home cache ("home-" + key)
 * and to the content site; `label` is what the settings show and what the library stores.
 */
public enum SearchType {
    /**
     * Keys and labels are persisted in the home cache, prefs and library, so renaming one orphans
     * what was stored under it.
     */
    DRAMA("drama", "短剧"),
    COMIC("comic", "漫剧");

    /** Every type in declaration order; the library load walks it to read each cached home page. */
    public static final List<SearchType> entries = List.of(values());

    public final String key;
    public final String label;

    SearchType(String key, String label) {
        this.key = key;
        this.label = label;
    }

    /** Accepts the key, the label or the enum name (older prefs stored either); null when none matches. */
    public static SearchType fromKey(String value) {
        if (value == null) {
            return null;
        }
        // First match in declaration order wins; every key, label and name is distinct, so only
        // one can match.
        for (SearchType type : values()) {
            if (type.key.equals(value) || type.label.equals(value) || type.name().equals(value)) {
                return type;
            }
        }
        return null;
    }
}
