package app.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.hongguotv.nativeapp.R;
import com.hongguotv.nativeapp.MainActivity;

import app.catalog.TvTools;
import playerui.ControlsView;
import playerui.HeaderRow;
import playerui.OptionItem;
import playerui.OptionList;
import playerui.OverflowView;
import playerui.RowHolder;
import lists.RowAdapter;
import media.PlaybackControl;
import engine.PlayerImpl;
import selection.Params;
import selection.ParamsBuilder;
import base.PlayerController;

/**
 * Click listener dispatching on kind. The type of target depends on kind, and the cast in each
 * branch assumes the caller paired them correctly.
 */
public final class ClickActionHandler implements View.OnClickListener {
    public final int kind;
    public final Object target;

    public ClickActionHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view) {
        switch (kind) {
            case 0: {
                TvTools tvTools = (TvTools) target;
                try {
                    ((MainActivity) tvTools.activity).startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://downloads.example/releases")));
                } catch (ActivityNotFoundException unused) {
                    // Falls back to a long toast telling the user to scan the code with a phone
                    // instead.
                    Toast.makeText((MainActivity) tvTools.activity, "电视未安装浏览器，请用手机扫码打开", 1).show();
                }
                return;
            }
            case 1: {
                ControlsView controlsView = (ControlsView) target;
                boolean visible = controlsView.visible;
                controlsView.setVisible(!visible);
                return;
            }
            case 2: {
                ControlsView controlsView2 = ((OptionItem) target).controls;
                PlaybackControl player = controlsView2.player;
                // Track parameters are only touched when command 29 is available. Otherwise the
                // click does nothing and the dialog stays open.
                if (player != null && ((PlayerController) player).isCommandAvailable(29)) {
                    ParamsBuilder buildUpon = new ParamsBuilder((Params) ((PlayerImpl) controlsView2.player).getTrackParams());
                    // Clearing overrides for track type 1 and re-enabling it returns that track
                    // type to automatic selection.
                    buildUpon.clearTrackType(1);
                    buildUpon.setTrackTypeDisabled(1, false);
                    ((PlayerImpl) controlsView2.player).setTrackParams(buildUpon.build());
                    OptionList optionList = controlsView2.optionList;
                    String string = controlsView2.getResources().getString(R.string.exo_track_selection_auto);
                    String[] strArr = optionList.items;
                    // Slot 1 of the option list shows the new state as the "auto" label.
                    strArr[1] = string;
                    controlsView2.dialog.dismiss();
                    return;
                }
                return;
            }
            case 3: {
                RowHolder rowHolder2 = (RowHolder) target;
                ControlsView controlsView3 = rowHolder2.controls;
                int i = -1;
                RowAdapter rowAdapter2 = rowHolder2.adapter;
                if (rowAdapter2 != null) {
                    RecyclerView recyclerView = rowHolder2.recycler;
                    if (recyclerView != null) {
                        RecyclerView.Adapter rowAdapter3 = recyclerView.getAdapter();
                        if (rowAdapter3 != null) {
                            // The adapter position is taken only if the holder still belongs to
                            // the adapter currently attached to the recycler. Otherwise i stays -1
                            // and the dialog is dismissed.
                            int D = rowHolder2.recycler.getAdapterPositionInRecyclerView(rowHolder2);
                            if (D != -1 && rowHolder2.adapter == rowAdapter3) {
                                i = D;
                            }
                        }
                    }
                }
                View view2 = controlsView3.anchor;
                if (i == 0) {
                    HeaderRow headerRow = controlsView3.header;
                    // getClass() here acts only as a null check: a null anchor throws
                    // NullPointerException before showRow is called.
                    view2.getClass();
                    controlsView3.showRow(headerRow, view2);
                } else if (i == 1) {
                    OptionItem optionItem = controlsView3.option;
                    view2.getClass();
                    controlsView3.showRow(optionItem, view2);
                } else {
                    controlsView3.dialog.dismiss();
                }
                return;
            }
            case 4: {
                ControlsView controlsView4 = ((OptionItem) target).controls;
                PlaybackControl player2 = controlsView4.player;
                if (player2 != null && ((PlayerController) player2).isCommandAvailable(29)) {
                    ParamsBuilder buildUpon2 = new ParamsBuilder((Params) ((PlayerImpl) controlsView4.player).getTrackParams());
                    // Resets track type 3 and clears the language, role and selection-flag
                    // preferences, so none of the earlier choices carry over.
                    buildUpon2.clearTrackType(3);
                    buildUpon2.clearPreferredLanguages();
                    buildUpon2.clearPreferredRoles();
                    buildUpon2.clearSelectionFlags();
                    ((PlayerImpl) controlsView4.player).setTrackParams(buildUpon2.build());
                    controlsView4.dialog.dismiss();
                    return;
                }
                return;
            }
            default: {
                OverflowView overflowView = (OverflowView) target;
                // The animators are reset first so the show and hide animations never run on top
                // of each other. Clicks from views with other ids only reset.
                overflowView.reset();
                int id = view.getId();
                int i2 = R.id.exo_overflow_show;
                if (id == i2) {
                    overflowView.showAnimator.start();
                    return;
                }
                int id2 = view.getId();
                int i3 = R.id.exo_overflow_hide;
                if (id2 == i3) {
                    overflowView.hideAnimator.start();
                    return;
                }
                return;
            }
        }
    }
}
