package w;

import D.a_2;

// Stand-in for Media3's ExoPlayerImpl.MediaSourceHolderSnapshot: a playlist entry as the
// application thread sees it.
public final class A_2 {
    public final Object uid;
    public final a_2 mediaSource;

    public A_2(Object uid, a_2 mediaSource) {
        this.uid = uid;
        this.mediaSource = mediaSource;
    }
}
