/*
 * One page of companies decoded from JSON, with the server's total count.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@SuppressWarnings("unused")
public class Companies {
	@SerializedName("totalCount") public int totalCount;
	@SerializedName("companies") public List<Company> companies;
}
