/*
 * Request body that commits an internal key by its public-key hash.
 */
package gardenor.api.model.keystore;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public final class CommitInternalKeyRequest {

    @SerializedName("pubHash")
    public final String pubHash;

    public CommitInternalKeyRequest(@NonNull NewInternalKeyRequest request) {
        // Reuses the hash already computed by NewInternalKeyRequest, so the commit names the same
        // key that request registered.
        this(request.pubHash);
    }

    public CommitInternalKeyRequest(@NonNull String pubHash) {
        this.pubHash = pubHash;
    }
}
