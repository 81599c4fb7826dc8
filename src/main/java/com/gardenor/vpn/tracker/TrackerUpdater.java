/*
 * Looks up trackers by domain in a map filled from a repository on the first lookup. After a
 * failed fetch, lookups return null without fetching until a back-off delay passes; all methods
 * lock the instance, so concurrent lookups wait on one fetch.
 */
package com.gardenor.vpn.tracker;

import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import gardenor.utils.BackOff;
import gardenor.utils.BackOffKt;
import gardenor.utils.ExponentialBackOff;

public class TrackerUpdater {

    private static final BackOff DEFAULT_BACKOFF;

    private static final String TAG = "TrackerManager";
    private final TrackerRepository mRepository;
    private final HashMap<String, MobileTracker> mTrackers = new HashMap<>();
    private final BackOff mBackOff;
    private int mRetries;
    private long mRetryAt;

    static {
        // The back-off starts at 1000 ms, with a 5000 ms maximum interval, a 1.2 multiplier and
        // effectively unlimited retries.
        ExponentialBackOff.Builder builder = ExponentialBackOff
            .newBuilder(1000L, TimeUnit.MILLISECONDS);
        builder.setMaxIntervalFromTime(5000L, TimeUnit.MILLISECONDS);
        builder.setMultiplier(1.2);
        builder.setMaxRetries(Integer.MAX_VALUE);
        DEFAULT_BACKOFF = builder.build();
    }

    public TrackerUpdater(TrackerRepository repository) {
        this(repository, DEFAULT_BACKOFF);
    }

    public TrackerUpdater(TrackerRepository repository, BackOff backOff) {
        // Starting at the current uptime makes the first lookup fetch at once.
        mRetryAt = SystemClock.uptimeMillis();
        mRepository = repository;
        mBackOff = backOff;
    }

    private synchronized void maybeRefresh() {
        try {
            if (mRetryAt <= SystemClock.uptimeMillis()) {
                refresh();
            }
        } catch (IOException e) {
            Log.e(TAG, "failed refreshing trackers");
            // back-off delay is in nanoseconds, retry time in milliseconds
            mRetryAt = SystemClock.uptimeMillis() + (long) (BackOffKt.delayInNanos(mBackOff, mRetries) / 1e6);
            mRetries++;
        }
    }

    private synchronized void refresh() throws IOException {
        // Once filled, the map is kept; an empty result leaves it empty so the next lookup fetches
        // again, and a repeated domain keeps the later tracker.
        if (mTrackers.isEmpty()) {
            for (MobileTracker tracker : mRepository.get()) {
                mTrackers.put(tracker.domain, tracker);
            }
        }
    }

    @Nullable
    public synchronized MobileTracker get(String domain) {
        if (mTrackers.isEmpty()) {
            maybeRefresh();
        }

        return mTrackers.get(domain);
    }
}
