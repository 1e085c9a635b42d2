package D;

// Stand-in for Media3's MediaSourceEventListener (only the event the engine sends here).
public interface y_2 {
    /** onDownstreamFormatChanged. */
    void o(int windowIndex, r_2 mediaPeriodId, o_2 mediaLoadData);
}
