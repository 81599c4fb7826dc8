/*
 * An HttpException for status codes of 500 and up, which HttpException.create picks for such
 * codes. The constructor rejects lower codes with IllegalArgumentException after the superclass
 * has stored the response.
 */
package gardenor.api.exception;

import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpServerException extends HttpException {
	HttpServerException(Response response, Retrofit retrofit) {
		super(response, retrofit);
		validateServerCode(response.code());
	}

	private static int validateServerCode(int code) {
		if (code < 500)
			throw new IllegalArgumentException("code must be >= 500");

		return code;
	}
}
