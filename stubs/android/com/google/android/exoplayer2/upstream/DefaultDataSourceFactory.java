// Plain stand-in for ExoPlayer 2.9.x (not served): it plays nothing, but keeps state (playWhenReady,
// repeat mode, listeners get STATE_READY after prepare) so the project's code runs. Only the members
// the project calls.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

/** Nothing is fetched: the sources it makes only remember their URI. */
public final class DefaultDataSourceFactory implements DataSource.Factory {
    private final Context context;
    private final String userAgent;
    private final TransferListener listener;

    public DefaultDataSourceFactory(Context context, String userAgent, TransferListener listener) {
        this.context = context.getApplicationContext();
        this.userAgent = userAgent;
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new DataSource() {
            private android.net.Uri uri;

            @Override
            public long open(DataSpec dataSpec) {
                uri = dataSpec.uri;
                return 0;
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) {
                return -1;
            }

            @Override
            public android.net.Uri getUri() {
                return uri;
            }

            @Override
            public void close() {
                uri = null;
            }
        };
    }
}
