/*
 * Request body that sets whether one alias is blocked.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

/**
 * Registers a <code>alias update status</code>.
 */
@SuppressWarnings("unused")
public final class AliasStatusUpdateRequest {
	
	public AliasStatusUpdateRequest(long id, boolean block) {
		this.id = id;
		this.block = block;
	}
	
	@SerializedName("id") public final long id;
	/**
	 * true is sent as "blocked": true, which blocks the alias; false unblocks it.
	 */
	@SerializedName("blocked") public final boolean block;
}
