package w;

import D.a_2;

// Stand-in for Media3's MediaSourceList.MediaSourceHolder: a is the source, b its uid in the
// playlist.
public final class X_2 {
    public final a_2 a;
    public final Object b = new Object();
    public final boolean useLazyPreparation;

    public X_2(a_2 mediaSource, boolean useLazyPreparation) {
        this.a = mediaSource;
        this.useLazyPreparation = useLazyPreparation;
    }
}
