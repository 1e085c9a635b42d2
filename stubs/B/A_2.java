package B;

import app.catalog.Player;
import app.player.VideoDataSource;
import datasource.StreamSource;
import p.F_2;
import p.G_2;
import p.J_2;
import p.K_2;
import p.P_2;
import p.X_2;
import p.c_2;
import s.j_2;

import java.util.function.Supplier;

// Stand-in for the engine's group of small lambdas, chosen by kind (value is what the lambda
// captured):
//   1  extractor factory over a K.l_2 (D.H_2.ExtractorFactory)
//   3  data source factory: a VideoDataSource over the app's Player (StreamSource.Factory)
//   10 load-control supplier: hands out the captured load control (Supplier)
//   13 player event: audio attributes changed
//   14 state, 15 play-when-ready, 16 error, 17 position discontinuity (Object[] reason, old, new),
//   18 playback parameters, 19 tracks, 21 timeline, 22 first frame: the other player events.
public final class A_2 implements j_2, Supplier, StreamSource.Factory, D.H_2.ExtractorFactory {
    public final int kind;
    public final Object value;

    public A_2(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override
    public StreamSource createDataSource() {
        if (kind != 3) {
            throw new IllegalStateException("kind " + kind + " is no data source factory");
        }
        return new VideoDataSource((Player) value);
    }

    @Override
    public String containerMimeType(byte[] head, int length, String declaredMimeType) {
        if (kind != 1) {
            throw new IllegalStateException("kind " + kind + " is no extractor factory");
        }
        return ((K.l_2) value).containerMimeType(head, length, declaredMimeType);
    }

    @Override
    public Object get() {
        if (kind != 10) {
            throw new IllegalStateException("kind " + kind + " is no supplier");
        }
        return value;
    }

    @Override
    public void a(Object listener) {
        J_2 playerListener = (J_2) listener;
        switch (kind) {
            case 13:
                playerListener.onAudioAttributesChanged((c_2) value);
                return;
            case 14:
                playerListener.r((Integer) value);
                return;
            case 15:
                playerListener.G((Boolean) value);
                return;
            case 16:
                playerListener.E((F_2) value);
                return;
            case 17: {
                Object[] discontinuity = (Object[]) value;
                playerListener.e((Integer) discontinuity[0], (K_2) discontinuity[1], (K_2) discontinuity[2]);
                return;
            }
            case 18:
                playerListener.d((G_2) value);
                return;
            case 19:
                playerListener.onTracksChanged((X_2) value);
                return;
            case 21:
                playerListener.onTimelineChanged((P_2) value);
                return;
            case 22:
                playerListener.j();
                return;
            default:
                throw new IllegalStateException("kind " + kind + " is no player event");
        }
    }
}
