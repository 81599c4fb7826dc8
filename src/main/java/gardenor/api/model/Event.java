/*
 * Carries the type of an event decoded from JSON, where the type is read from the "eventType" key.
 */
package gardenor.api.model;

import com.google.gson.annotations.SerializedName;

public final class Event {
	
	public enum Type { UNKNOWN, BLOCK_EXTENSION }
	
	@SerializedName("eventType")
	public Type type;
}
