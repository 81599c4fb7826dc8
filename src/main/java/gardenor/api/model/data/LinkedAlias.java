/*
 * An id and a count read from JSON.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

public class LinkedAlias {
	@SerializedName("id") public long id;
	@SerializedName("count") public int count;
}
