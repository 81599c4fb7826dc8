/*
 * A newly created alias decoded from JSON with its company fields. getCompany returns one view,
 * made when the object is built, that reads those fields live.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class NewAlias extends Alias {
	@SerializedName("companyName") private String companyName;
	@SerializedName("company") private int companyId;
	@SerializedName("companyHost") private String companyHost;
	/**
	 * The "registrationDomain" value is what the company view returns as its URL.
	 */
	@SerializedName("registrationDomain") private String url;
	
	private final transient CompanyInterface companyInterface = new CompanyInterface() {
		@Override public long getId() { return companyId; }
		@Override public String getHost() { return companyHost; }
		@Override public String getUrl() { return url; }
		@Override public String getName() { return companyName; }
	};
	
	@NonNull public CompanyInterface getCompany() { return companyInterface; }
}
