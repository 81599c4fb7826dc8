/*
 * Total parameter count from JSON; it stays 0 when the key is missing.
 */
package gardenor.api.model.dashboard;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class ParameterStats {
	@SerializedName("totalParametersCount")
	public int count = 0;
}
