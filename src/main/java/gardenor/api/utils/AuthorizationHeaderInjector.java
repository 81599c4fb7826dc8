/*
 * OkHttp interceptor that adds a Bearer Authorization header built from the current token. A
 * request passes through unchanged if it already has the header, if it goes to the auth service,
 * or if no token is available.
 */
package gardenor.api.utils;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import gardenor.api.model.auth.AuthToken;
import gardenor.utils.Provider;

public class AuthorizationHeaderInjector implements Interceptor {
	protected final Provider<AuthToken> tokenProvider;

	public AuthorizationHeaderInjector(Provider<AuthToken> provider) {
		tokenProvider = provider;
	}

	@Override
	public Response intercept(Chain chain) throws IOException {
		Request req = chain.request();

		if (req.header("Authorization") != null) {
			return chain.proceed(req);
		} else {
			// The token is fetched for each request, so a token refreshed elsewhere is used from
			// the next call on.
			AuthToken token = tokenProvider.get();

			if ((token == null) || req.url().toString().startsWith("https://auth.service.example")) {
				return chain.proceed(req);
			} else {
				Request.Builder builder = req.newBuilder();
				builder.header("Authorization", "Bearer " + token.getAccess());
				return chain.proceed(builder.build());
			}
		}
	}
}
