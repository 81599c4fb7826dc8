/*
 * Fetches the tracker list over HTTP through Retrofit, sending a fixed Cache-Control header on
 * each GET to a full URL and letting Gson turn the body into MobileTracker objects. A non-2xx
 * status becomes an IOException, so a CompositeTrackerRepository falls through to its next source.
 */
package com.gardenor.vpn.tracker;

import java.io.IOException;
import java.util.List;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Url;

class RemoteTrackerRepository implements TrackerRepository {

    private final String mUrl;
    private final String mCacheControl;
    private final Endpoint mEndpoint;

    RemoteTrackerRepository(String url, CacheControl cache, OkHttpClient client) {
        mUrl = url;
        // OkHttp renders the policy as the header value; for example, a one-hour max age becomes
        // max-age=3600.
        mCacheControl = cache.toString();
        Retrofit.Builder builder = new Retrofit.Builder();
        // Retrofit requires a base URL, but every call passes a full @Url
        builder.baseUrl("https://ignored/");
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(client);
        mEndpoint = builder.build().create(Endpoint.class);
    }

    @Override
    public List<MobileTracker> get() throws IOException {
        // execute runs the request on the calling thread and blocks until the response arrives.
        Response<List<MobileTracker>> response = mEndpoint.get(mUrl, mCacheControl).execute();
        if (response.isSuccessful()) {
            return response.body();
        }
        throw new IOException("unexpected response code: " + response.code());
    }

    interface Endpoint {
        @GET
        Call<List<MobileTracker>> get(@Url String url,
            @Header("Cache-Control") String cacheControl);
    }
}
