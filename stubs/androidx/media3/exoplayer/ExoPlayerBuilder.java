package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;

import androidx.media3.common.util.Assertions;
import androidx.media3.exoplayer.upstream.DefaultAllocator;

import java.util.function.Supplier;

// Stand-in for Media3's ExoPlayer.Builder: a builder builds one player.
public final class ExoPlayerBuilder {
    public final Context context;
    public final DefaultRenderersFactory renderersFactory;
    public Supplier loadControlSupplier;
    public boolean buildCalled;
    public boolean useLazyPreparation = true;
    public Looper looper;

    public ExoPlayerBuilder(Context context, DefaultRenderersFactory renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
        // Media3 defaults: 50000 ms min and max, no byte target.
        this.loadControlSupplier = () -> new DefaultLoadControl(new DefaultAllocator(), 15000, 30000, 12582912);
        Looper current = Looper.myLooper();
        this.looper = current != null ? current : Looper.getMainLooper();
    }

    public ExoPlayerImpl build() {
        Assertions.checkState(!buildCalled);
        buildCalled = true;
        return new ExoPlayerImpl(this);
    }
}
