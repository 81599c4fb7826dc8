/*
 * Reads an encryption scheme from a JSON string using SecureMessage.Scheme.parse, the counterpart
 * of SchemeSerializer, which writes a scheme through its toString. Non-string input is an error,
 * but an unparseable string still yields a scheme.
 */
package gardenor.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;

import gardenor.api.model.SecureMessage;
import gardenor.exception.InvalidEncryptionSchemeException;

public class SchemeDeserializer implements JsonDeserializer<SecureMessage.Scheme> {
	@Override
	public SecureMessage.Scheme deserialize(JsonElement json, Type type, JsonDeserializationContext context) {
		if (!json.isJsonPrimitive())
			throw new JsonParseException("invalid encryption format: " + json.toString());

		JsonPrimitive p = json.getAsJsonPrimitive();
		try {
			// Numbers and booleans pass the primitive check, so they are rejected here.
			if (!p.isString())
				throw new JsonParseException("invalid encryption format: " + json.toString());
			return SecureMessage.Scheme.parse(p.getAsString());
		} catch (InvalidEncryptionSchemeException e) {
			return new SecureMessage.Scheme(p.getAsString(), SecureMessage.Scheme.Encoding.UNKNOWN);
		}
	}
}
