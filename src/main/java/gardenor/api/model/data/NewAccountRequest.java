/*
 * Request body for creating an account, which also works with Java serialization. As in
 * AccountUpdateRequest, the password goes out as the text of a SecureMessage plus its scheme,
 * either split by the first constructor or passed in already split.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import gardenor.api.model.SecureMessage;

/**
 * Registers a <code>create account</code>.
 */
@SuppressWarnings("unused")
public final class NewAccountRequest implements Serializable {
	/**
	 * Splits the SecureMessage into password.toString() and password.getScheme(), so the text and
	 * the scheme always match.
	 */
	public NewAccountRequest(@NonNull String username, @NonNull SecureMessage password, @NonNull PasswordStrength score, @NonNull String name, @Nullable String companyUrl) { this(username, password.toString(), score, name, companyUrl, password.getScheme()); }
	public NewAccountRequest(@NonNull String username, @NonNull String password, @NonNull PasswordStrength score, @NonNull String name, @Nullable String companyUrl, @Nullable SecureMessage.Scheme scheme) {
		this.username = username;
		this.password = password;
		this.score = score;
		this.name = name;
		this.companyUrl = companyUrl;
		this.scheme = scheme;
	}
	
	@SerializedName("username") @NonNull public final String username;
	@SerializedName("password") @NonNull public final String password;
	@SerializedName("passwordScore") @NonNull public final PasswordStrength score;
	@SerializedName("companyName") @NonNull public final String name;
	@SerializedName("encryption") @Nullable public final SecureMessage.Scheme scheme;
	/**
	 * The company URL is sent under the "host" key and may be null.
	 */
	@SerializedName("host") @Nullable public final String companyUrl;
}
