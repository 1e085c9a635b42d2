package widget;

import android.view.View;

// Stand-in for a player view's posted redraw (MessageTask kind 12): lays the view out and redraws it.
public final class ViewInvalidateTask {
    public final View view;

    public ViewInvalidateTask(View view) {
        this.view = view;
    }

    public void invalidate() {
        view.requestLayout();
        view.invalidate();
    }
}
