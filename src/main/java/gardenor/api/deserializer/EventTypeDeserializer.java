/*
 * Maps a JSON string onto the Event.Type constant of the same name, so event types the client does
 * not know become UNKNOWN instead of failing the whole parse.
 */
package gardenor.api.deserializer;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;

import java.lang.reflect.Type;

import gardenor.api.model.Event;

public class EventTypeDeserializer implements JsonDeserializer<Event.Type> {
	@Override
	public Event.Type deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
		String type = json.getAsString();
		try {
			// valueOf needs an exact, case-sensitive constant name, and anything else throws and
			// falls into the catch below.
			return Event.Type.valueOf(type);
		} catch (IllegalArgumentException ignore) {
			return Event.Type.UNKNOWN;
		}
	}
}
