package B;

// Stand-in for Media3's AudioSink.Listener (the one event the engine posts here).
public interface x_2 {
    void onAudioTrackReleased(y.j_2 audioTrackConfig);
}
