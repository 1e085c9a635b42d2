package s;

// Stand-in for Media3's util Consumer (what an EventDispatcher hands each listener to).
public interface f_2 {
    void accept(Object value);
}
