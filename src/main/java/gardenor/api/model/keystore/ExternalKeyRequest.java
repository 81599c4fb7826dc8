/*
 * Request body that sends a private key with its public-key hash and security level. All three are
 * final and set once in the constructor.
 */
package gardenor.api.model.keystore;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public final class ExternalKeyRequest {

    /**
     * Serialized under privateKey, the same JSON key that ExternalKey reads.
     */
    @SerializedName("privateKey")
    public final String key;

    @SerializedName("pubHash")
    public final String pubHash;

    @SerializedName("securityLevel")
    public final String securityLevel;

    public ExternalKeyRequest(@NonNull String key,
                              @NonNull String pubHash,
                              @NonNull String securityLevel) {
        this.key = key;
        this.pubHash = pubHash;
        this.securityLevel = securityLevel;
    }
}
