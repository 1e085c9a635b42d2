package p;

// Stand-in for Media3's PlaybackParameters: a is the speed, b the pitch.
public final class G_2 {
    public static final G_2 DEFAULT = new G_2(1.0f, 1.0f);

    public final float a;
    public final float b;

    public G_2(float speed, float pitch) {
        if (!(speed > 0) || !(pitch > 0)) {
            throw new IllegalArgumentException("speed and pitch must be positive");
        }
        this.a = speed;
        this.b = pitch;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof G_2)) {
            return false;
        }
        G_2 that = (G_2) other;
        return a == that.a && b == that.b;
    }

    @Override
    public int hashCode() {
        return 31 * (527 + Float.floatToRawIntBits(a)) + Float.floatToRawIntBits(b);
    }

    @Override
    public String toString() {
        return "PlaybackParameters(speed=" + a + ", pitch=" + b + ")";
    }
}
