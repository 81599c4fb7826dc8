/*
 * Request body for a range of interests. The end of the range is set when the object is built.
 */
package gardenor.api.model.dashboard;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

@SuppressWarnings("unused")
public final class InterestsRequest {
	@SerializedName("fromDate") @NonNull private final Long from;
	@SerializedName("toDate") @NonNull private final Long to;
	
	/**
	 * Only the start is passed in; the end is the current time.
	 */
	public InterestsRequest(@NonNull Long from) {
		this.from = from;
		// Milliseconds are turned into whole seconds by integer division, so 12345678 ms becomes
		// 12345. For the range to match, from should be given in seconds too.
		to = new Date().getTime() / 1000;
	}
}
