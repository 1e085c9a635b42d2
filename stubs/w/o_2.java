package w;

import android.content.Context;
import android.os.Looper;

import java.util.function.Supplier;

// Stand-in for Media3's ExoPlayer.Builder: f supplies the load control, v marks that build()
// already happened (a builder builds one player).
public final class o_2 {
    public final Context context;
    public final l_2 renderersFactory;
    public Supplier f;
    public boolean v;
    public boolean useLazyPreparation = true;
    public Looper looper;

    public o_2(Context context, l_2 renderersFactory) {
        this.context = context;
        this.renderersFactory = renderersFactory;
        this.f = () -> new k_2(new G.e_2(), 15000, 30000, 12582912);
        Looper current = Looper.myLooper();
        this.looper = current != null ? current : Looper.getMainLooper();
    }

    public B_2 build() {
        s.a_2.i(!v);
        v = true;
        return new B_2(this);
    }
}
