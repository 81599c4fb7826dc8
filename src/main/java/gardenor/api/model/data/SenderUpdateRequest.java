/*
 * Request body that sets the blocked state of one sender by id. The block field is sent under the
 * JSON key "blocked".
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

public final class SenderUpdateRequest {

    @SerializedName("id")
    public final long id;

    @SerializedName("blocked")
    public final boolean block;

    public SenderUpdateRequest(long id, boolean block) {
        this.id = id;
        this.block = block;
    }
}
