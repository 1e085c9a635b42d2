package p;

// Stand-in for Media3's AudioAttributes; only the content type is kept (3 = movie, as the app
// passes it; 0 = unknown).
public final class c_2 {
    public static final c_2 DEFAULT = new c_2(0);

    public final int contentType;

    public c_2(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof c_2 && ((c_2) other).contentType == contentType;
    }

    @Override
    public int hashCode() {
        return contentType;
    }
}
