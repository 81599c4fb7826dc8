/*
 * One interest label and how many times it was counted, as decoded from JSON.
 */
package gardenor.api.model.dashboard;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class Interest {
	@SerializedName("interest") public String value;
	@SerializedName("count") public int count;
}
