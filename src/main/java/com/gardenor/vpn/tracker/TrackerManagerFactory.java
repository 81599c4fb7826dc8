/*
 * Builds a TrackerUpdater whose repository tries three sources in order: the network with a
 * one-hour cache allowance, the network forced past the cache, then a JSON file bundled in the app
 * assets. Each newInstance call builds a fresh chain and reads the asset again.
 */
package com.gardenor.vpn.tracker;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okio.Okio;

public final class TrackerManagerFactory {

    private static final CacheControl CACHE_CONTROL;
    private static final String TRACKERS_URL =
        "https://trackers.example/trackers/mobile/TrackersMobile.json";
    private static final String TRACKERS_ASSETS_FILENAME = "default_trackers.json";

    static {
        CacheControl.Builder builder = new CacheControl.Builder();
        builder.maxAge(1, TimeUnit.HOURS);
        CACHE_CONTROL = builder.build();
    }

    private final OkHttpClient client;
    private final Context context;

    public TrackerManagerFactory(Context context, OkHttpClient client) {
        this.context = context;
        this.client = client;
    }

    private static TrackerRepository getLocalRepository(AssetManager assets) {
        try (InputStream in = assets.open(TRACKERS_ASSETS_FILENAME)) {
            // The asset is copied fully into memory so the try block can close its stream while
            // the returned repository still reads it later; a failure to open or read it surfaces
            // as an unchecked RuntimeException.
            return new JsonTrackerRepository(new ByteArrayInputStream(Okio.buffer(Okio.source(in)).readByteArray()));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public TrackerUpdater newInstance() {
        TrackerRepository local = getLocalRepository(context.getResources().getAssets());

        RemoteTrackerRepository cacheable = new RemoteTrackerRepository(
            TRACKERS_URL, CACHE_CONTROL, client);

        RemoteTrackerRepository force = new RemoteTrackerRepository(
            TRACKERS_URL, CacheControl.FORCE_NETWORK, client);

        CompositeTrackerRepository remote = new CompositeTrackerRepository(cacheable, force);

        // The network pair sits first, so the bundled list is used only when both network attempts
        // throw IOException.
        CompositeTrackerRepository composite = new CompositeTrackerRepository(remote, local);

        return new TrackerUpdater(composite);
    }
}
