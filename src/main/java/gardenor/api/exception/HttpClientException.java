/*
 * An HttpException limited to 4xx status codes. Both constructors check the code after the
 * superclass has stored it and throw IllegalArgumentException for anything outside 400 to 499.
 */
package gardenor.api.exception;

import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpClientException extends HttpException {
	HttpClientException(Response response, Retrofit retrofit) {
		super(response, retrofit);
		// The check can only come after super(...), because a constructor must call its superclass
		// first.
		validateClientCode(response.code());
	}

	private static int validateClientCode(int code) {
		if (code < 400 || code >= 500)
			throw new IllegalArgumentException("400 <= code < 500");

		return code;
	}


	public HttpClientException(int code, String message) {
		super(code, message);
		validateClientCode(code);
	}
}
