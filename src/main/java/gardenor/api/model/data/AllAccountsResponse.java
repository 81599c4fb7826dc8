/*
 * All accounts decoded from JSON as a map from the server's string keys to lists of Account, plus
 * an overall total.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public final class AllAccountsResponse {
	
	@SerializedName("accounts") public Map<String, List<Account>> accounts; 
	
	@SerializedName("totalCount") public int total;
}
