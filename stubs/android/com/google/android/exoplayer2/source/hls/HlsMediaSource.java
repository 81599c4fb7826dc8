// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource implements MediaSource {
    private HlsMediaSource() {
    }

    public static final class Factory {
        public Factory(DataSource.Factory dataSourceFactory) {
        }

        public Factory setAllowChunklessPreparation(boolean allowChunklessPreparation) {
            return this;
        }

        public HlsMediaSource createMediaSource(Uri uri) {
            return new HlsMediaSource();
        }
    }
}
