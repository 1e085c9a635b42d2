package androidx.media3.common.util;

// Stand-in for Media3's util Consumer (what an EventDispatcher hands each listener to).
public interface Consumer {
    void accept(Object value);
}
