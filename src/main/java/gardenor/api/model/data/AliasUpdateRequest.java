package gardenor.api.model.data;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public final class AliasUpdateRequest {
	
	/**
	 * A null uri sends no url; otherwise the full URI string goes under the host key.
	 */
	public AliasUpdateRequest(@NonNull String company, @Nullable Uri uri) {
		this.company = company;
		url = uri == null ? null : uri.toString();
	}
	
	/** <b>Mandatory</b>, Represents corporate utilizing the alias. */
	@SerializedName("companyName") @NonNull public final String company;
	
	/** <b>Optional</b>, May have Full URL (i.e <code>{@link Uri}.toString()</code>). */
	@SerializedName("host") @Nullable public final String url;
}
