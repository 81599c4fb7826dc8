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
		if (e.m())
			return null;

		JsonObject obj = e.d();
		// Both expiries use one timestamp so they stay consistent; expires_in counts seconds, so
		// 300 gives now + 300000 ms.
		long now = System.currentTimeMillis();
		return new AuthToken(obj.a("access_token").h(),
			obj.a("refresh_token").h(),
			new Date(now + obj.a("expires_in").f() * 1000),
			new Date(now + obj.a("refresh_expires_in").f() * 1000));
	}
}
