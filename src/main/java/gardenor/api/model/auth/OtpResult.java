/*
 * Response body holding a one-time password, read from the "otp" key.
 */
package gardenor.api.model.auth;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class OtpResult {
	@SerializedName("otp") public String value;
}
