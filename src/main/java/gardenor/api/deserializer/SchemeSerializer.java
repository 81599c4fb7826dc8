/*
 * Writes an encryption scheme as a single JSON string from its toString. SchemeDeserializer reads
 * it back with SecureMessage.Scheme.parse, so round trips rely on that output being parseable.
 */
package gardenor.api.deserializer;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

import gardenor.api.model.SecureMessage;

public class SchemeSerializer implements JsonSerializer<SecureMessage.Scheme> {
	@Override
	public JsonElement serialize(SecureMessage.Scheme src, Type type, JsonSerializationContext context) {
		return new JsonPrimitive(src.toString());
	}
}
