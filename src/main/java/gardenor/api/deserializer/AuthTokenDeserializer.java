/*
 * Converts a token-endpoint JSON object into an AuthToken. The relative lifetimes expires_in and
 * refresh_expires_in, given in seconds, become absolute expiry dates counted from the moment of
 * parsing.
 */
package gardenor.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.Date;

import gardenor.api.model.auth.AuthToken;

public class AuthTokenDeserializer implements JsonDeserializer<AuthToken> {
	@Override
	public AuthToken deserialize(JsonElement e, Type type, JsonDeserializationContext context) {
		// A JSON null gives a null token rather than an exception.
		if (e.isJsonNull())
			return null;

		JsonObject obj = e.getAsJsonObject();
		// One timestamp is the base for both expiries so they stay consistent; for example,
		// expires_in 300 gives now plus 300000 ms.
		long now = System.currentTimeMillis();
		return new AuthToken(obj.get("access_token").getAsString(),
			obj.get("refresh_token").getAsString(),
			new Date(now + obj.get("expires_in").getAsLong() * 1000),
			new Date(now + obj.get("refresh_expires_in").getAsLong() * 1000));
	}
}
