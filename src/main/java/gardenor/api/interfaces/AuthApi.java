/*
 * Retrofit declarations for an OpenID Connect token endpoint plus OTP and logout calls.
 * requestToken and requestTokenAsync post the same form-encoded request: the Call variant can be
 * executed synchronously, and the Single variant runs on subscribe. The grant type travels as the
 * grant_type field, and every other form field comes from the map.
 */
package gardenor.api.interfaces;

import io.reactivex.Completable;
import io.reactivex.Single;

import java.util.Map;

import gardenor.api.model.auth.AuthToken;
import gardenor.api.model.auth.OtpRequest;
import gardenor.api.model.auth.OtpResult;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;

public interface AuthApi {
	@FormUrlEncoded
	@POST("/auth/realms/digitalid/protocol/openid-connect/token")
	Call<AuthToken> requestToken(@Field("grant_type") String grand_type, @FieldMap Map<String, String> params);

	@FormUrlEncoded
	@POST("/auth/realms/digitalid/protocol/openid-connect/token")
	Single<AuthToken> requestTokenAsync(@Field("grant_type") String grand_type, @FieldMap Map<String, String> params);

	@POST("/auth/realms/digitalid/gardenor/otp")
	@Headers("Content-Type: application/json")
	Single<OtpResult> requestOtp(@Header("Authorization") String authToken, @Body OtpRequest request);

	/**
	 * client_id is fixed in the URL query, and the refresh token travels in the Authorization
	 * header instead of a form body.
	 */
	@POST("/auth/realms/digitalid/protocol/openid-connect/logout?client_id=android")
	Completable logout(@Header("Authorization") String refreshToken);
}
