/*
 * A stored account decoded from JSON and also usable with Java serialization. getSecureMessage
 * builds the password as a SecureMessage from the encrypted text and its scheme. getCompany
 * exposes the company fields through CompanyInterface. Both results are built on the first call
 * and kept in transient fields. After Java deserialization those fields are null again, so they
 * are built anew on the next call.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

import gardenor.api.model.Schemes;
import gardenor.api.model.SecureMessage;

/** Directly serializable Account. */
@SuppressWarnings("unused")
public class Account implements AccountInterface, Serializable {
	@SerializedName("id") private long id;
	/**
	 * Falls back to Schemes.hexScheme when the JSON has no "encryption" value.
	 */
	@NonNull private SecureMessage.Scheme getSchemeOrDefault() { return scheme != null ? scheme : Schemes.hexScheme; }
	@SerializedName("encryption") @Nullable private SecureMessage.Scheme scheme;
	@SerializedName("passwordScore") @Nullable private PasswordStrength score;
	@SerializedName("updateDate") private Date updated;
	@SerializedName("creationDate") private Date created;
	@SerializedName("password") @Nullable private String password;
	@SerializedName("username") @Nullable private String username;
	@SerializedName("isGenerated") private boolean isGenerated;
	
	/**
	 * The JSON int is widened to long by getCompany().getId().
	 */
	@SerializedName("company") private int companyId;
	/**
	 * Kept apart from name: the company view returns this "readonlyCompanyName" value, while
	 * getName returns the "companyName" value.
	 */
	@SerializedName("readonlyCompanyName") @Nullable private String companyName;
	@SerializedName("companyHost") @Nullable private String companyHost;
	@SerializedName("companyUrl") @Nullable private String companyUrl;
	@SerializedName("companyName") @Nullable private String name;
	
	@Nullable public String getCompanyUrl() { return companyUrl; }
	@Nullable public String getName() { return name; }
	
	private transient CompanyInterface companyInterface;
	/**
	 * Built on the first call and then reused; it reads the fields live, so it always matches this
	 * account.
	 */
	public CompanyInterface getCompany() {
		if (companyInterface == null) companyInterface = new CompanyInterface() {
			@Override public long getId() { return companyId; }
			@Override public String getHost() { return companyHost; }
			@Override public String getUrl() { return companyUrl; }
			@Override public String getName() { return companyName; }
		};
		return companyInterface;
	}
	
	private transient SecureMessage secureMessage;
	/**
	 * Returns null for a null or empty password, and caches nothing in that case. Otherwise it
	 * pairs the password text with its scheme, or the default scheme, once and then reuses the
	 * result.
	 */
	@Nullable public SecureMessage getSecureMessage() {
		if (password == null || password.isEmpty()) return null;
		if (secureMessage == null) secureMessage = new SecureMessage(password, getSchemeOrDefault());
		return secureMessage;
	}
	
	@Nullable public PasswordStrength getScore() { return score; }
	public Date getUpdated() { return updated; }
	@Nullable public String getUsername() { return username; }
	public Boolean isGeneratedUsername() {
		return username != null && (isGenerated || username.endsWith("mailalias.example"));
	}
	
	@Override public long getId() { return id; }
}
