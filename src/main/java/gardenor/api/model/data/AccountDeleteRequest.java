package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class AccountDeleteRequest {
	/**
	 * Sent under ids; order follows HashSet iteration, not the caller's order.
	 */
	@SerializedName("ids") @NonNull public final Set<Long> ids;
	
	/** @param ids Initially, a mutable copy will be created, so your set won't be affected if modified later. */
	public AccountDeleteRequest(@NonNull Set<Long> ids) { this.ids = new HashSet<>(ids); }
}
