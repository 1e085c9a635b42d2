package androidx.media3.exoplayer.audio;

// Stand-in for Media3's AudioSink.Listener (the one event the engine posts here).
public interface AudioSinkListener {
    void onAudioTrackReleased(AudioTrackConfig audioTrackConfig);
}
