// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2.source;

import android.net.Uri;

import com.google.android.exoplayer2.upstream.DataSource;

public final class ExtractorMediaSource implements MediaSource {
    private ExtractorMediaSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public ExtractorMediaSource createMediaSource(Uri uri) {
            return new ExtractorMediaSource();
        }
    }
}
