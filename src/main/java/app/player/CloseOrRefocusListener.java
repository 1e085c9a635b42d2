/*
 * Dismiss listener with two behaviours chosen by kind. Kind 0 runs the close callback of the
 * CounterDialog it holds; any other kind returns focus to a TextView.
 */
package app.player;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

public final class CloseOrRefocusListener implements DialogInterface.OnDismissListener {
    public final int kind;
    public final Object target;

    public CloseOrRefocusListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        int kind = this.kind;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    ((CounterDialog) target).onClose.run();
                    return;
                }
            default:
                {
                    View anchor = (TextView) target;
                    int defaultOrientation = MainActivity.DEFAULT_ORIENTATION;
                    // Focus is requested only while the view is still attached to a window, since
                    // it may have been removed while the dialog was open.
                    if (anchor.isAttachedToWindow()) {
                        anchor.requestFocus();
                    }
                    return;
                }
        }
    }
}
