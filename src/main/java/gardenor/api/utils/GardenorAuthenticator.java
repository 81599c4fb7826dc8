/*
 * OkHttp authenticator that runs on authentication failures: it refreshes the stored token and
 * retries the request with the new Bearer header. Returning null makes OkHttp stop and deliver the
 * failed response.
 */
package gardenor.api.utils;

import java.io.IOException;
import java.util.Objects;

import okhttp3.Authenticator;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import gardenor.api.interfaces.AuthApi;
import gardenor.api.model.auth.AuthToken;
import gardenor.utils.Store;

public class GardenorAuthenticator implements Authenticator {
	private final Store<AuthToken> tokenStore;
	private final AuthApiHelper apiHelper;

	public GardenorAuthenticator(AuthApi api, Store<AuthToken> tokenStore) {
		apiHelper = new AuthApiHelper(api);
		this.tokenStore = tokenStore;
	}

	@Override
	public Request authenticate(Route route, Response response) throws IOException {
		// Don't re-try if this is an auth related problem.
		if (response.request().url().toString().startsWith("https://auth.service.example")) {
			return null;
		}

		AuthToken oldToken = tokenStore.get();

		if (oldToken == null) {
			return null;
		}

		AuthToken currToken;

		// Parallel failures each take oldToken before locking. Only the first thread whose
		// snapshot still matches the store calls refresh; later threads find a changed token and
		// reuse it.
		synchronized (this) {
			currToken = tokenStore.get();

			if (Objects.equals(oldToken, currToken)) {
				retrofit2.Response<AuthToken> result = apiHelper.refreshToken(oldToken);

				if (result.isSuccessful()) {
					currToken = Objects.requireNonNull(result.body());
					tokenStore.set(currToken);
				} else {
					int status = result.code();

					// A 4xx refresh result clears the stored token, while any other failure, such
					// as a 5xx, leaves it in place. Either way no retry is made.
					if (status >= 400 && status < 500) {
						tokenStore.set(null);
					}

					return null;
				}
			}
		}

		// Another thread may have cleared the store, which leaves nothing to retry with.
		if (currToken == null) {
			return null;
		}

		String newHeader = "Bearer " + currToken.getAccess();

		// If the failed request already carried this token, retrying would only repeat the
		// failure, so it stops here.
		if (newHeader.equals(response.request().header("Authorization"))) {
			return null;
		} else {
			Request.Builder reqBuilder = response.request().newBuilder();
			reqBuilder.header("Authorization", newHeader);

			return reqBuilder.build();
		}
	}
}
