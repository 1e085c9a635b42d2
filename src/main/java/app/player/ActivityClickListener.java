/*
 * Forwards a click to MainActivity.renderScreen for the stored activity, with arguments chosen by
 * kind: kinds 0 and 1 pass true and 6, and any other kind passes false and 7.
 */
package app.player;

import android.view.View;

import com.hongguotv.nativeapp.MainActivity;

public final class ActivityClickListener implements View.OnClickListener {
    public final int kind;

    public ActivityClickListener(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                MainActivity.renderScreen(activity, true, 6);
                return;
            case 1:
                MainActivity.renderScreen(activity, true, 6);
                return;
            default:
                MainActivity.renderScreen(activity, false, 7);
                return;
        }
    }

    public final MainActivity activity;
}
