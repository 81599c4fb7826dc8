/*
 * Password counts by strength, decoded from JSON.
 */
package gardenor.api.model.dashboard;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class PasswordSummary {
	@SerializedName("weakCount")
	public int weak;
	
	@SerializedName("goodCount")
	public int good;
	
	@SerializedName("strongCount")
	public int strong;
	
	/**
	 * Adds the three counts: 2 weak, 5 good and 3 strong give 10.
	 */
	public int getTotal() { return (weak + good + strong); }
}
