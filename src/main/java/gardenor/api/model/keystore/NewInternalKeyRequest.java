/*
 * Request body that registers a new internal key. It derives pubHash from the public key itself,
 * so callers pass only the key material, the salt and the security level.
 */
package gardenor.api.model.keystore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import gardenor.utils.ByteArrayExtKt;
import gardenor.utils.DigestsKt;

public final class NewInternalKeyRequest {

    @SerializedName(value = "publicKey")
    public final String pub;

    @SerializedName("pubHash")
    public final String pubHash;

    @SerializedName(value = "privateKey")
    public final String priv;

    @SerializedName(value = "salt")
    public final String salt;

    @SerializedName(value = "securityLevel")
    public final String securityLevel;

    public NewInternalKeyRequest(@NonNull String publicKey,
                                 @NonNull String privateKey,
                                 @Nullable String salt,
                                 @NonNull String securityLevel) {
        this.pub = publicKey;
        // pubHash is computed at construction through DigestsKt.md5 and ByteArrayExtKt.toHex, and
        // CommitInternalKeyRequest later reuses this exact string.
        this.pubHash = ByteArrayExtKt.toHex(DigestsKt.md5(publicKey));
        this.priv = privateKey;
        // May be null.
        this.salt = salt;
        this.securityLevel = securityLevel;
    }
}
