/*
 * Gson-mapped holder for a privateKey string read from JSON.
 */
package gardenor.api.model.keystore;

import com.google.gson.annotations.SerializedName;

public final class ExternalKey {
    @SerializedName(value = "privateKey")
    public String priv;
}
