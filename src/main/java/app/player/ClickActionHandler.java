/*
 * Handles clicks for several unrelated views, with kind choosing how target is cast and what runs.
 * Kind 0 opens a web page from the TvTools activity, and kind 1 toggles a PlayerControlView's
 * visibility. Kinds 2 and 4 reset track selection through the player, kind 3 routes a settings row
 * to a sub-list or closes the dialog, and any other kind starts an overflow animation. A target of
 * the wrong type for its kind throws ClassCastException.
 */
package app.player;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.hongguotv.nativeapp.R;

import app.catalog.TvTools;
import androidx.media3.ui.PlayerControlView;
import androidx.media3.ui.PlaybackSpeedAdapter;
import androidx.media3.ui.TrackSelectionAdapter;
import androidx.media3.ui.SettingsAdapter;
import androidx.media3.ui.PlayerControlViewLayoutManager;
import androidx.media3.ui.SettingViewHolder;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.common.TrackSelectionParametersBuilder;
import androidx.media3.common.BasePlayer;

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
                    // If no app can handle the VIEW intent, a long toast asks the user to open the
                    // page by scanning with a phone, so the click does not crash.
                    tvTools.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://downloads.example/releases")));
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(tvTools.activity, "电视未安装浏览器，请用手机扫码打开", Toast.LENGTH_LONG).show();
                }
                return;
            }
            case 1: {
                PlayerControlView controlsView = (PlayerControlView) target;
                // The click inverts the controls' current visible flag.
                boolean visible = controlsView.visible;
                controlsView.setVisible(!visible);
                return;
            }
            case 2: {
                PlayerControlView controls = ((TrackSelectionAdapter) target).controls;
                Player player = controls.player;
                // Without a player, or if command 29 is not available, the click does nothing and
                // the dialog stays open.
                if (player != null && ((BasePlayer) player).isCommandAvailable(29)) {
                    TrackSelectionParametersBuilder builder = new TrackSelectionParametersBuilder(((ExoPlayerImpl) controls.player).getTrackSelectionParameters());
                    // Overrides for track type 1 are cleared and the type is enabled again, so the
                    // engine picks those tracks itself.
                    builder.clearOverridesOfType(1);
                    builder.setTrackTypeDisabled(1, false);
                    ((ExoPlayerImpl) controls.player).setTrackSelectionParameters(builder.build());
                    SettingsAdapter optionList = controls.optionList;
                    String autoLabel = controls.getResources().getString(R.string.exo_track_selection_auto);
                    String[] values = optionList.items;
                    // Slot 1 of the settings list's items is relabelled with the localized auto
                    // text, so the menu shows the new choice.
                    values[1] = autoLabel;
                    controls.dialog.dismiss();
                    return;
                }
                return;
            }
            case 3: {
                SettingViewHolder holder = (SettingViewHolder) target;
                PlayerControlView controls = holder.controls;
                // -1 means no usable position, and it makes the click fall through to dismissing
                // the dialog.
                int position = -1;
                SettingsAdapter adapter = holder.adapter;
                if (adapter != null) {
                    RecyclerView recyclerView = holder.recycler;
                    if (recyclerView != null) {
                        RecyclerView.Adapter attachedAdapter = recyclerView.getAdapter();
                        if (attachedAdapter != null) {
                            // The adapter position is taken only if the holder still belongs to
                            // the adapter currently attached to the recycler. Otherwise position
                            // stays -1 and the dialog is dismissed.
                            int adapterPosition = holder.recycler.getAdapterPositionInRecyclerView(holder);
                            if (adapterPosition != -1 && holder.adapter == attachedAdapter) {
                                position = adapterPosition;
                            }
                        }
                    }
                }
                View anchor = controls.anchor;
                // Row 0 opens the header adapter and row 1 the option adapter, both anchored at
                // controls.anchor. getClass() on the anchor fails fast with a NullPointerException
                // if it is null.
                if (position == 0) {
                    PlaybackSpeedAdapter headerRow = controls.header;
                    anchor.getClass();
                    controls.showRow(headerRow, anchor);
                } else if (position == 1) {
                    TrackSelectionAdapter optionItem = controls.option;
                    anchor.getClass();
                    controls.showRow(optionItem, anchor);
                } else {
                    controls.dialog.dismiss();
                }
                return;
            }
            case 4: {
                PlayerControlView controls = ((TrackSelectionAdapter) target).controls;
                Player player = controls.player;
                if (player != null && ((BasePlayer) player).isCommandAvailable(29)) {
                    TrackSelectionParametersBuilder builder = new TrackSelectionParametersBuilder(((ExoPlayerImpl) controls.player).getTrackSelectionParameters());
                    // For track type 3, overrides are cleared together with preferred languages,
                    // roles and selection flags, so selection for that type falls back to the
                    // builder's defaults.
                    builder.clearOverridesOfType(3);
                    builder.clearPreferredLanguages();
                    builder.clearPreferredRoles();
                    builder.clearSelectionFlags();
                    ((ExoPlayerImpl) controls.player).setTrackSelectionParameters(builder.build());
                    // Unlike the type 1 reset, no label in the settings list is changed here.
                    controls.dialog.dismiss();
                    return;
                }
                return;
            }
            default: {
                PlayerControlViewLayoutManager overflowView = (PlayerControlViewLayoutManager) target;
                // Pending animation state is reset before either animator starts. A view that is
                // neither the show nor the hide button only gets the reset.
                overflowView.reset();
                int viewId = view.getId();
                int showId = R.id.exo_overflow_show;
                if (viewId == showId) {
                    overflowView.showAnimator.start();
                    return;
                }
                int viewIdForHide = view.getId();
                int hideId = R.id.exo_overflow_hide;
                if (viewIdForHide == hideId) {
                    overflowView.hideAnimator.start();
                    return;
                }
                return;
            }
        }
    }
}
