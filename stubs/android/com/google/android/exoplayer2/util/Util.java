// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2.util;

import android.content.Context;
import android.os.Build;

public final class Util {
    public static final int SDK_INT = Build.VERSION.SDK_INT;

    private Util() {
    }

    public static String getUserAgent(Context context, String applicationName) {
        return applicationName + " ExoPlayerLib/2.9.6";
    }
}
