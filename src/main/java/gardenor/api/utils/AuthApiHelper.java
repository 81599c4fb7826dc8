/*
 * Builds the form parameters for the token endpoint and the Bearer header for logout and OTP
 * requests, and hands the HTTP work to AuthApi. The code exchange and the OTP request are
 * asynchronous Singles, revocation is a Completable, and refresh is a blocking call that returns
 * the raw Retrofit Response. Both token paths add client_id "android" to the parameter map before
 * sending it.
 */
package gardenor.api.utils;

import android.net.Uri;

import androidx.annotation.NonNull;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import gardenor.api.interfaces.AuthApi;
import gardenor.api.model.auth.AuthToken;
import gardenor.api.model.auth.OtpRequest;
import gardenor.api.model.auth.OtpResult;

import retrofit2.Call;
import retrofit2.Response;

public final class AuthApiHelper {
    private final AuthApi api;

    public AuthApiHelper(AuthApi api) {
        this.api = api;
    }

    /**
     * clientRedirect is dereferenced before code is checked, so a null redirect throws
     * NullPointerException first.
     */
    public Single<AuthToken> exchangeCode(@NonNull String code, Uri clientRedirect) {
        Map<String, String> params = new HashMap<>();

        params.put("redirect_uri", clientRedirect.toString());
        params.put("code", Objects.requireNonNull(code));

        return requestAuthToken("authorization_code", params);
    }

    public Response<AuthToken> refreshToken(@NonNull AuthToken token) throws IOException {
        Map<String, String> params = new HashMap<>();

        params.put("refresh_token", Objects.requireNonNull(token).getRefresh());

        // execute() blocks the calling thread and throws IOException on network failure. A non-2xx
        // status comes back inside the Response rather than as an exception, so callers can read
        // the code.
        return callAuthEndpoint("refresh_token", params).execute();
    }

    public Completable revokeToken(@NonNull AuthToken token) {
        String auth = "Bearer "+Objects.requireNonNull(token).getAccess();
        return api.logout(auth);
    }

    /**
     * Adds client_id to the caller's map in place. The synchronous refresh path uses this method,
     * and requestAuthToken does the same for the async path.
     */
    private Call<AuthToken> callAuthEndpoint(String grant, Map<String, String> params) {
        params.put("client_id", "android");
        return api.requestToken(grant, params);
    }

    public Single<OtpResult> requestOtp(AuthToken token) {
        // Unlike the other methods, the token is not null-checked, so a null token fails here with
        // NullPointerException.
        String auth = "Bearer " + token.getAccess();

        return api.requestOtp(auth, OtpRequest.DEFAULT);
    }

    private Single<AuthToken> requestAuthToken(String grant, Map<String, String> params) {
        params.put("client_id", "android");
        return api.requestTokenAsync(grant, params);
    }
}
