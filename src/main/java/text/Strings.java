package text;

/**
 * The string and hash steps that the data classes' toString/hashCode and the error messages share
 * (what Kotlin's string templates and data-class hashCode compile to).
 */
public final class Strings {
    private Strings() {
    }

    /** prefix + value + suffix, e.g. concat(404, "HTTP ", "") gives "HTTP 404". */
    public static String concat(int value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** Appends the last field and the closing text to a toString builder and returns the text. */
    public static String appendAndBuild(StringBuilder builder, String value, String suffix) {
        builder.append(value);
        builder.append(suffix);
        return builder.toString();
    }

    /**
     * One link of a data-class hash chain: (hash + hashOf(value)) * multiplier, where a null value
     * hashes as 0.
     */
    public static int combineHash(int hash, int multiplier, String value) {
        return (hash + (value == null ? 0 : value.hashCode())) * multiplier;
    }
}
