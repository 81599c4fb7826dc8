package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public class AliasLinkedRequest {
	/**
	 * Sent under ids; a set, so duplicate ids collapse to one.
	 */
	@SerializedName("ids") @NonNull public final Set<Long> ids;
	
	/** @param ids Initially, a mutable copy will be created, so your set won't be affected if modified later. */
	public AliasLinkedRequest(@NonNull Set<Long> ids) { this.ids = new HashSet<>(ids); }
}
