/*
 * Holds an OAuth-style token pair decoded from JSON and reads its claims. The access string is
 * parsed once into a JWT by getWebToken. getScopes reads the "scope" claim through that parsed
 * token and caches the split result. Both caches are transient fields, so they are left out of
 * Gson and Java serialization, and equals and hashCode compare only the four serialized fields.
 */
package gardenor.api.model.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.auth0.android.jwt.JWT;
import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class AuthToken {
	
	// Package-private no-argument constructor, so outside this package instances come either from
	// JSON or from the four-argument constructor.
	AuthToken() { }
	
	@SerializedName("access_token")
	private String access;
	
	@SerializedName("refresh_token")
	private String refresh;
	
	@SerializedName("expires_in")
	private Date expires;
	
	@SerializedName("refresh_expires_in")
	private Date refresh_expires;
	
	@NonNull public String getAccess() { return access; }
	@NonNull public String getRefresh() { return refresh; }
	
	private transient String[] scopes;
	// Splits the space-separated "scope" claim on runs of whitespace, so "read  write" gives
	// ["read", "write"]; a missing claim gives an empty array. Because the array is cached, a
	// caller that changes it changes what later calls return.
	@NonNull public String[] getScopes() {
		if (scopes == null) {
			final String scope = getWebToken().getClaim("scope").asString();
			if (scope == null) scopes = new String[0];
			else scopes = scope.split("\\s+");
		}
		return scopes;
	}
	
	private transient JWT jwt;
	// Parses the access string only on the first call; later calls return the same JWT instance.
	@NonNull public JWT getWebToken() {
		if (jwt == null) jwt = new JWT(access);
		return jwt;
	}
	
	@Override
	public boolean equals(@Nullable Object object) {
		if (this == object) { return true; }
		if (!(object instanceof AuthToken)) { return false; }
		final AuthToken other = (AuthToken) object;
		return Objects.equals(access, other.access) && Objects.equals(refresh, other.refresh)
				&& Objects.equals(expires, other.expires) && Objects.equals(refresh_expires, other.refresh_expires);
	}
	
	@Override
	public int hashCode() {
		return Objects.hash(access, refresh, expires, refresh_expires);
	}
	
	public AuthToken(final String access, final String refresh, final Date expires, final Date refresh_expires) {
		this.access = access;
		this.refresh = refresh;
		this.expires = expires;
		this.refresh_expires = refresh_expires;
	}
}
