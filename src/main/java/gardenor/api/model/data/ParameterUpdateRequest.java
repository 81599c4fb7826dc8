/*
 * Request body that changes one parameter's value by id. The public constructors choose between
 * the plain and encrypted forms, and all of them pass through one private constructor.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import gardenor.api.model.SecureMessage;
import gardenor.api.model.UnsecureMessage;

public final class ParameterUpdateRequest {

    @SerializedName("id")
    public final long id;

    @SerializedName("value")
    @NonNull
    public final String value;

    /**
     * Null for unencrypted values, and Gson by default leaves null fields out of the JSON.
     */
    @SerializedName("encryption")
    @Nullable
    public final SecureMessage.Scheme scheme;

    @SerializedName("encrypted")
    public final boolean encrypted;

    public ParameterUpdateRequest(long id,
                                  @NonNull String value) {
        // Plain strings send no scheme and have encrypted set to false.
        this(id, value, null, false);
    }

    public ParameterUpdateRequest(long id,
                                  @NonNull UnsecureMessage message) {
        // An UnsecureMessage is sent as its toString text, the same as a plain string.
        this(id, message.toString());
    }

    public ParameterUpdateRequest(long id,
                                  @NonNull SecureMessage message) {
        // A SecureMessage supplies its own scheme and sets encrypted to true.
        this(id, message.toString(), message.getScheme(), true);
    }

    private ParameterUpdateRequest(long id,
                                   @NonNull String value,
                                   @Nullable SecureMessage.Scheme scheme,
                                   boolean encrypted) {
        this.id = id;
        this.value = value;
        this.scheme = scheme;
        this.encrypted = encrypted;
    }
}
