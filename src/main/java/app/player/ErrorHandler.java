/*
 * Handles a failed list load. In the page 0, mode 1 case it keeps the shown list and turns the
 * header's refresh label into a retry prompt. Otherwise it clears the list state, marks the source
 * label as failed, and either restarts from page 1 when the failure is a CancelledException or
 * shows an error view with a retry action.
 */
package app.player;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.catalog.CancelledException;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function1;

/** Failure callback for page loads. */
public final class ErrorHandler implements Function1 {
    public final int page;
    public final int mode;
    public final MainActivity activity;
    public final LinearLayout container;

    public ErrorHandler(int page, int mode, MainActivity activity, LinearLayout container) {
        this.page = page;
        this.mode = mode;
        this.activity = activity;
        this.container = container;
    }

    @Override public Object invoke(Object value) {
        Throwable problem = (Throwable) value;
        if (page == 0 && mode == 1) {
            HomeScreen headerForLabel = activity.header;
            TextView refreshLabel = headerForLabel != null ? headerForLabel.getRefresh() : null;
            if (refreshLabel != null) {
                // The wording depends on whether anything is still on screen: an empty list asks
                // for a retry, a non-empty one says the old content stays.
                refreshLabel.setText(activity.episodeList.isEmpty()
                    ? "热门暂时无法加载 · 按确认重试"
                    : "当前显示上次内容 · 联网后按确认刷新");
            }
            HomeScreen headerForClick = activity.header;
            View refreshButton = headerForClick != null ? headerForClick.getRefresh() : null;
            // Clicking the refresh label then goes through ActivityClickListener, kind 1.
            if (refreshButton != null) refreshButton.setOnClickListener(new ActivityClickListener(activity, 1));
        } else {
            activity.episodeList = EmptyList.INSTANCE;
            // The list is read before the views are rebuilt so focus can be returned to the last
            // navigation view afterwards.
            ArrayList navViews = activity.navViews;
            activity.hasNextPage = false;
            activity.episodeSource = null;
            TextView sourceView = activity.sourceLabel;
            if (sourceView != null) sourceView.setText("榜单加载失败");
            // A cancelled search reloads page 1 with a toast instead of showing an error.
            if (problem instanceof CancelledException) {
                activity.currentPage = 1;
                activity.focusTag = "";
                Toast.makeText(activity, "搜索结果已过期，已回到第 1 页刷新", Toast.LENGTH_LONG).show();
                MainActivity.loadPage(activity, true, 6);
            } else {
                container.removeAllViews();
                activity.showError(container, problem, new MainActionTask(activity, 18));
                // Removing the container's views could leave focus nowhere, so it goes to the last
                // navigation view when there is one.
                if (!navViews.isEmpty()) ((View) navViews.get(navViews.size() - 1)).requestFocus();
            }
        }
        return Unit.INSTANCE;
    }
}
