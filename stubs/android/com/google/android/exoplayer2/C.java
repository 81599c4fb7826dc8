// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2;

public final class C {
    public static final int TRACK_TYPE_AUDIO = 1;
    public static final int TRACK_TYPE_VIDEO = 2;
    public static final int TRACK_TYPE_TEXT = 3;
    public static final int TRACK_TYPE_METADATA = 4;

    private C() {
    }
}
