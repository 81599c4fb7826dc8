/*
 * Counts of aliases and a PasswordSummary breakdown, decoded from JSON.
 */
package gardenor.api.model.dashboard;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class DashboardSummary {
	@SerializedName("aliasCount")
	public int aliases = 0;
	
	/**
	 * Null when the JSON has no "passwords" object.
	 */
	@SerializedName("passwords")
	public PasswordSummary passwords;
}
