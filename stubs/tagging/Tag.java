package tagging;

// Stand-in for the log tag the engine's bandwidth meter names itself with.
public final class Tag {
    public final String name;

    public Tag(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
