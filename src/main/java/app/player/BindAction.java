package app.player;

import android.view.View;
import android.widget.ImageView;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Series;

public final class BindAction extends W0.d_2 implements V0.p_2 {
    public final int kind;

    public BindAction(int arity, Object target, Class type, String name, String descriptor, int kind) {
        super(arity, target, type, name, descriptor);
        this.kind = kind;
    }

    public final Object c(Object left, Object right) {
        Object result;
        if (this.kind == 0) {
            ImageView view = (ImageView)left;
            String name = (String)right;
            W0.e_2.e(view, "");
            W0.e_2.e(name, "");
            result = K0.f_2.c;
            int expected = MainActivity.DEFAULT_ORIENTATION;
            MainActivity activity = (MainActivity) this.e;
            activity.bindArtwork(view, name);
        } else {
            Series series = (Series)left;
            View anchor = (View)right;
            W0.e_2.e(series, "");
            W0.e_2.e(anchor, "");
            result = K0.f_2.c;
            int expected = MainActivity.DEFAULT_ORIENTATION;
            MainActivity activity = (MainActivity) this.e;
            activity.showItemMenu(series, anchor);
        }
        return result;
    }
}
