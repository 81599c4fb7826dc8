/*
 * Request body holding a client id, with one shared instance in DEFAULT.
 */
package gardenor.api.model.auth;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class OtpRequest {
	@NonNull public final static OtpRequest DEFAULT = new OtpRequest();

	@SerializedName("clientId") @NonNull private final String clientId;

	public OtpRequest() {
		// Every instance gets the same fixed client id, so DEFAULT and a new instance serialize to
		// the same JSON.
		clientId = "YOUR_CLIENT_ID";
	}
}
