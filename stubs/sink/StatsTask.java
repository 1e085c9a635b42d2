package sink;

// Stand-in for the audio sink's periodic statistics step (MessageTask's default kind): elapsedMs
// counts the time since the last reset; owner holds the state it marks stale.
public final class StatsTask {
    public final Owner owner;
    public long elapsedMs;

    public StatsTask(Owner owner) {
        this.owner = owner;
    }

    public void advance(long deltaMs) {
        elapsedMs += deltaMs;
    }

    // The sink whose state (a SinkState) the task looks after.
    public static final class Owner {
        public final Object state;

        public Owner(SinkState state) {
            this.state = state;
        }
    }
}
