/*
 * Reads a whole tracker list from a stream as one JSON array, decoding the text as UTF-8 and
 * mapping it to MobileTracker objects with Gson.
 */
package com.gardenor.vpn.tracker;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.List;

import okio.BufferedSource;
import okio.Okio;
import okio.Source;

class JsonTrackerRepository implements TrackerRepository {

    private final BufferedSource mBuffer;
    protected final Gson gson = new Gson();


    JsonTrackerRepository(InputStream stream) {
        this(Okio.source(stream));
    }

    /**
     * Reads every remaining byte of the buffered source into one string.
     */
    protected String fetch() throws IOException {
        return mBuffer.readString(StandardCharsets.UTF_8);
    }

    @Override
    public List<MobileTracker> get() throws IOException {
        String json = fetch();
        // The anonymous TypeToken subclass keeps the List element type that erasure would drop, so
        // Gson builds MobileTracker objects.
        Type listType = new TypeToken<List<MobileTracker>>() {}.getType();
        return gson.fromJson(json, listType);
    }

    protected JsonTrackerRepository(Source source) {
        mBuffer = Okio.buffer(source);
    }
}
