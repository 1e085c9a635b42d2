/*
 * A Runnable whose constructor sets its kind. kind 0 runs one playback-menu action for the
 * activity, but only if the player page is still showing and the "more" view in the holder is
 * still attached, so a run after leaving that page does nothing. kind 1 delivers one event to
 * every listener holder in a CopyOnWriteArraySet that has not been released.
 */
package app.player;

import androidx.media3.common.util.ListenerHolder;
import androidx.media3.common.util.ListenerSetEvent;

import android.view.View;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import java.util.concurrent.CopyOnWriteArraySet;

import app.catalog.TvTools;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;

// 内部 Runnable:
//  kind=0: 仍在播放页且「更多」按钮挂在窗口上时，执行 position 指定的动作
//          0 画质菜单 / 1 倍速菜单 / 2 画面模式菜单 / 3 定时停止菜单 / 4 回到开头，未出错时收起控件
//  kind=1: 遍历监听器分发事件
public final class PlaybackRunnable implements Runnable {
    /**
     * For kind 0, target, data and position are the activity, the "more" holder and the action.
     * For kind 1 they are the listener set, the sender and the event.
     */
    public final int kind; public final Object target; public final Object data; public final int position;
    public PlaybackRunnable(MainActivity target, Ref.ObjectRef ref, int action) { this.kind = 0; this.target = target; this.data = ref; this.position = action; }
    public PlaybackRunnable(CopyOnWriteArraySet listeners, int event, ListenerSetEvent sender) { this.kind = 1; this.target = listeners; this.position = event; this.data = sender; }
    @Override public void run() {
          switch (kind) {
              case 0: {
                    MainActivity activity = (MainActivity) target; Ref.ObjectRef ref = (Ref.ObjectRef) data; int action = position;
    if (!Intrinsics.areEqual(activity.currentCategory, "player")) return;
    // An unset holder throws here, before the attachment check.
    if (ref.element == null) Intrinsics.throwUninitializedPropertyAccessException("more");
    TextView more = (TextView) ref.element;
    if (!more.isAttachedToWindow()) return;
    switch (action) {
        case 3: {
            if (ref.element == null) Intrinsics.throwUninitializedPropertyAccessException("more");
            // The options are shown in this order, and the choice goes to a
            // PlaybackSettingsHandler built with 0; the title adds the sleep timer's current
            // status.
            String[] options = {"关闭定时停止", "15 分钟后", "30 分钟后", "60 分钟后", "90 分钟后", "本集播完", "再播完 3 集", "再播完 5 集"};
            TvTools tvTools = activity.tvTools;
            if (tvTools == null) Intrinsics.throwUninitializedPropertyAccessException("tvTools");
            TvTools.showChoiceDialog(tvTools, "定时停止 · " + activity.sleepTimer.statusText(), CollectionsKt.listOf(options), more, new PlaybackSettingsHandler(activity, more, 0));
            break;
        }
        case 1: {
            if (ref.element == null) Intrinsics.throwUninitializedPropertyAccessException("more");
            activity.showSpeedMenu(more, true);
            break;
        }
        case 2: {
            if (ref.element == null) Intrinsics.throwUninitializedPropertyAccessException("more");
            activity.showScreenModeMenu(more, true);
            break;
        }
        case 0: {
            if (ref.element == null) Intrinsics.throwUninitializedPropertyAccessException("more");
            activity.showQualityMenu(more, true);
            break;
        }
        case 4: {
            // The seek to 0 always happens, but when the activity is in an error state the
            // controls are left as they are.
            activity.seekTo(0L);
            if (!activity.hasError) {
                activity.controlsLocked = false;
                if (activity.controls == null) Intrinsics.throwUninitializedPropertyAccessException("controls");
                // The controls are hidden and lose focus so the HUD can take over.
                activity.controls.setVisibility(View.GONE);
                if (activity.controls == null) Intrinsics.throwUninitializedPropertyAccessException("controls");
                activity.controls.clearFocus();
                activity.showHudTemporarily();
            }
            break;
        }
    }
        break;
}
              case 1: {
                    ListenerSetEvent sender = (ListenerSetEvent)data; int event = position;
                // Iterating a CopyOnWriteArraySet walks a snapshot, so listeners added or removed
                // by a callback do not change this pass.
                for (ListenerHolder holder : (CopyOnWriteArraySet<ListenerHolder>) target) {
                    if (!holder.released) {
                        // An event of -1 adds no flag, yet the listener is still invoked and
                        // marked as needing the iteration-finished event.
                        if (event != -1) {
                            holder.flagsBuilder.add(event);
                        }
                        holder.needsIterationFinishedEvent = true;
                        sender.invoke(holder.listener);
                    }
                }
                break;
            }
        }
    }
}
