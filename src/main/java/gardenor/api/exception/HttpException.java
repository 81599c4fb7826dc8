package gardenor.api.exception;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.io.IOException;
import java.lang.annotation.Annotation;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.Retrofit;

public class HttpException extends Exception {
	private final int statusCode;
	private final Response response;
	private final Retrofit retrofit;

	/**
	 * Thrown for HTTP status codes that are not successful (i.e.
	 * 400 Bad Request,
	 * 401 Unauthorized,
	 * 403 Forbidden,
	 * 404 Not Found,
	 * 4XX,
	 * 500 Internal Server Error,
	 * 503 Service Unavailable,
	 * 5XX
	 * and so forth)
	 * Use {@link HttpServerException} for "5XX"
	 * Use {@link HttpClientException} for "4XX".
	 */
	HttpException(@NonNull Response response, Retrofit retrofit) {
		super(response.message());
		this.retrofit = retrofit;
		this.response = response;
		this.statusCode = response.code();
	}

	/**
	 * Codes of 500 and up become HttpServerException; every other code goes to
	 * HttpClientException, which throws unless it is 400–499.
	 */
	public static HttpException create(@NonNull Response response, Retrofit retrofit) {
		if (response.code() >= 500)
			return new HttpServerException(response, retrofit);
		return new HttpClientException(response, retrofit);
	}

	public @Nullable ResponseBody getErrorBody() {
		// response and retrofit are null only from the code/message constructor; then there is no
		// error body.
		return response == null ? null : response.errorBody();
	}

	/**
	 * HTTP status code
	 */
	public int getCode() {
		return statusCode;
	}

	/**
	 * Attempt to read an error-body using the response-body converter of supplied retrofit instance
	 */
	public @Nullable <T> T parseErrorBody(@NonNull Class<T> type) throws IOException {
		ResponseBody errorBody = getErrorBody();
		if (errorBody == null)
			return null;
		// Reached only when a response exists, so retrofit is the instance passed with it.
		return retrofit.<T>responseBodyConverter(type, new Annotation[0]).convert(errorBody);
	}

	HttpException(int code, @Nullable String message) {
		super(message);
		this.response = null;
		this.retrofit = null;
		this.statusCode = code;
	}
}
