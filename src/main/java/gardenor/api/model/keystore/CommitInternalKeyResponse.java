/*
 * Gson-mapped reply carrying the pubHash of the committed key.
 */
package gardenor.api.model.keystore;

import com.google.gson.annotations.SerializedName;

public final class CommitInternalKeyResponse {
    @SerializedName(value = "pubHash")
    public String pubHash;
}
