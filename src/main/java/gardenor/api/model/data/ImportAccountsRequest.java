/*
 * Request body for importing accounts, with a hash under "fileHash". Each nested Account sends the
 * encrypted text of its password together with the scheme that produced it. "parameters" and
 * "emails" are always sent as empty lists.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import gardenor.api.model.SecureMessage;

@SuppressWarnings("unused")
public class ImportAccountsRequest {
	
	static public class Account {
		
		/**
		 * Splits the SecureMessage into its text and its scheme, so the two sent values always
		 * match.
		 */
		public Account(@NonNull String url, @NonNull String username, @NonNull SecureMessage password, @NonNull PasswordStrength score) { this(url, username, password.toString(), password.getScheme(), score); }
		private Account(String url, String username, String password, @NonNull SecureMessage.Scheme scheme, PasswordStrength score) {
			this.url = url;
			this.username = username;
			this.password = password;
			this.score = score;
			this.scheme = scheme;
		}
		
		@SerializedName("url") private final String url;
		@SerializedName("username") private final String username;
		@SerializedName("password") private final String password;
		@SerializedName("passwordScore") private final PasswordStrength score;
		@SerializedName("encryption") private final SecureMessage.Scheme scheme;
		
		/**
		 * Two accounts are equal only when both have exactly this class and the same url,
		 * username, password text and score. The url may be null; username and password are
		 * assumed non-null.
		 */
		@Override public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;
			final Account account = (Account)o;
			return Objects.equals(url, account.url) &&
				username.equals(account.username) &&
				password.equals(account.password) &&
				score == account.score;
		}
		
		@Override public int hashCode() {
			return Objects.hash(url, username, password, score);
		}
	}
	
	/**
	 * The list is stored as given, not copied, so later changes to the caller's list show up in
	 * the request.
	 */
	public ImportAccountsRequest(@NonNull List<Account> accounts, @NonNull String hash) {
		this.accounts = accounts;
		this.hash = hash;
	}
	
	@SerializedName("accounts") @NonNull public final List<Account> accounts;
	@SerializedName("fileHash") @NonNull public final String hash;
	
	/**
	 * Always an empty immutable list, sent as [].
	 */
	@SerializedName("parameters") private final List parameters = Collections.emptyList();
	@SerializedName("emails") private final List emails = Collections.emptyList();
}
