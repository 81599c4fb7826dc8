/*
 * Detailed alias decoded from JSON: company fields, blocked value, primary flag, received count
 * and senders. getCompany wraps the company fields in a CompanyInterface.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("WeakerAccess")
public class BigAlias extends Alias implements AliasInterface.Senders, AliasInterface.Status, Serializable {
	@SerializedName("companyName") private String companyName;
	@SerializedName("companyHost") private String companyHost;
	@SerializedName("companyId") private int companyId;
	/**
	 * Decoded as an int here, while CompanyAliases.Alias decodes "blocked" as a boolean.
	 */
	@SerializedName("blocked") private int blocked;
	@SerializedName("isPrimary") private boolean isPrimary;
	@SerializedName("count") private int received;
	@SerializedName("senders") private List<Sender> senders;
	
	/**
	 * Created when the object is built. Being transient, it is null again after Java
	 * deserialization, so getCompany checks for that.
	 */
	private final transient CompanyInterface companyInterface = newCompanyInterface();
	
	private CompanyInterface newCompanyInterface() {
		return new CompanyInterface() {
			@Override public long getId() { return companyId; }
			@Override public String getHost() { return companyHost; }
			// The JSON for this type has no company URL, so getUrl always returns null.
			@Override public String getUrl() { return null; }
			@Override public String getName() { return companyName; }
		};
	}
	
	/**
	 * Uses the view built at construction; if the field is null after deserialization, each call
	 * builds a new view.
	 */
	@NonNull public CompanyInterface getCompany() { return companyInterface != null ? companyInterface : newCompanyInterface(); }
	public int getReceived() { return received; }
}
