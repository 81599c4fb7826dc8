/*
 * Summary of one alias decoded from JSON: the company it belongs to and how many emails it has.
 * getCompany exposes the company fields through CompanyInterface.
 */
package gardenor.api.model.dashboard;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import gardenor.api.model.data.CompanyInterface;

@SuppressWarnings("unused")
public class DashboardAliasSummary {
	@SerializedName("companyName")
	private String companyName;
	
	@SerializedName("companyUrl")
	private String companyURL;
	
	@SerializedName("host")
	private String companyHost;
	
	/**
	 * Stays 0 when the JSON has no count.
	 */
	@SerializedName("emailsCount")
	public int emailsCount = 0;
	
	/**
	 * Each call returns a new view that reads the current fields. getId always returns 0, because
	 * the JSON gives this summary no company id.
	 */
	public CompanyInterface getCompany() {
		return new CompanyInterface() {
			@Override public long getId() { return 0; }
			@Override @Nullable public String getHost() { return companyHost; }
			@Override @Nullable public String getUrl() {
				return companyURL;
			}
			
			@Override public String getName() { return companyName; }
		};
	}
}
