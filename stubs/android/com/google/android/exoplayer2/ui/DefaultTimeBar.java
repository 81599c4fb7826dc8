// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/** A plain view standing for the seek bar; it draws nothing. */
public class DefaultTimeBar extends View {
    public DefaultTimeBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
