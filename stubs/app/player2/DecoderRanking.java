package app.player2;

// Stand-in for the engine's decoder ordering (a MediaCodecUtil score function): higher ranks
// come first.
public interface DecoderRanking {
    int rank(Object decoderInfo);
}
