// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Pair;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;

/**
 * Lists the tracks of one renderer. There are no tracks here, so it offers "None" (when the disable
 * option is shown) and "Auto"; OK turns the renderer off or on in the selector parameters.
 */
public class TrackSelectionView extends LinearLayout {
    private final CheckedTextView disableView;
    private final CheckedTextView defaultView;
    @Nullable
    private DefaultTrackSelector trackSelector;
    private int rendererIndex;

    public static Pair<AlertDialog, TrackSelectionView> getDialog(
            Activity activity, CharSequence title, DefaultTrackSelector trackSelector, int rendererIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        TrackSelectionView selectionView = new TrackSelectionView(activity);
        selectionView.init(trackSelector, rendererIndex);
        AlertDialog dialog = builder
                .setTitle(title)
                .setView(selectionView)
                .setPositiveButton(android.R.string.ok, (d, which) -> selectionView.applySelection())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        return Pair.create(dialog, selectionView);
    }

    public TrackSelectionView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        disableView = new CheckedTextView(context);
        disableView.setText("None");
        disableView.setVisibility(GONE);
        disableView.setOnClickListener(v -> select(true));
        addView(disableView);
        defaultView = new CheckedTextView(context);
        defaultView.setText("Auto");
        defaultView.setOnClickListener(v -> select(false));
        addView(defaultView);
    }

    public void setShowDisableOption(boolean showDisableOption) {
        disableView.setVisibility(showDisableOption ? VISIBLE : GONE);
    }

    public void setAllowAdaptiveSelections(boolean allowAdaptiveSelections) {
    }

    private void init(DefaultTrackSelector trackSelector, int rendererIndex) {
        this.trackSelector = trackSelector;
        this.rendererIndex = rendererIndex;
        select(trackSelector.getParameters().getRendererDisabled(rendererIndex));
    }

    private void select(boolean disabled) {
        disableView.setChecked(disabled);
        defaultView.setChecked(!disabled);
    }

    private void applySelection() {
        if (trackSelector != null) {
            trackSelector.setParameters(trackSelector.getParameters().buildUpon()
                    .setRendererDisabled(rendererIndex, disableView.isChecked()).build());
        }
    }
}
