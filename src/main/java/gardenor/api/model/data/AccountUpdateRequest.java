/*
 * Request body for updating an account. The password is sent as the text of a SecureMessage
 * together with its encryption scheme. The first constructor takes a SecureMessage and splits it
 * into those two parts. The second takes them already split, so callers must make sure the text
 * and the scheme belong together.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import gardenor.api.model.SecureMessage;

/**
 * Registers a <code>update account</code>.
 */
@SuppressWarnings("unused")
public final class AccountUpdateRequest {
	
	/**
	 * Username type.
	 */
	public enum Type { EMAIL, USERNAME }
	
	/**
	 * Delegates with password.toString() as the encrypted text and password.getScheme() as its
	 * scheme, which keeps the pair consistent.
	 */
	public AccountUpdateRequest(@NonNull String username, @NonNull SecureMessage password, @NonNull PasswordStrength score, @NonNull String name, @Nullable Type type) { this(username, password.toString(), score, name, type, password.getScheme()); }
	public AccountUpdateRequest(@NonNull String username, @NonNull String password, @NonNull PasswordStrength score, @NonNull String name, @Nullable Type type, @Nullable SecureMessage.Scheme scheme) {
		this.username = username;
		this.password = password;
		this.score = score;
		this.name = name;
		this.type = type;
		this.scheme = scheme;
	}
	
	@SerializedName("username") @NonNull public final String username;
	@SerializedName("password") @NonNull public final String password;
	@SerializedName("passwordScore") @NonNull public final PasswordStrength score;
	@SerializedName("companyName") @NonNull public final String name;
	/**
	 * May be null when the kind of username is not given.
	 */
	@SerializedName("usernameType") @Nullable public final Type type;
	/**
	 * May be null when the password text comes without a scheme.
	 */
	@SerializedName("encryption") @Nullable public final SecureMessage.Scheme scheme;
}
