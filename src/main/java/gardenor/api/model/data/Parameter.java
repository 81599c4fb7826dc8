/*
 * Gson-mapped parameter record that turns its raw value into a Message on demand. Encrypted values
 * become a SecureMessage using the stored scheme or a default hex scheme, and all others become an
 * UnsecureMessage. The result is cached in a transient field, so it is built on the first
 * getMessage call after deserialization and reused afterwards.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Optional;

import gardenor.api.model.Message;
import gardenor.api.model.Schemes;
import gardenor.api.model.SecureMessage;
import gardenor.api.model.UnsecureMessage;

public final class Parameter implements ParameterInterface, Serializable {

    @SerializedName("id")
    private long id;

    @SerializedName("label")
    private String label;

    @SerializedName("type")
    private String type;

    @SerializedName("offline")
    private int offline;

    @SerializedName("value")
    @Nullable
    private String value;

    @SerializedName("encryption")
    @Nullable
    private SecureMessage.Scheme scheme;

    /**
     * Holds a status string rather than a boolean. Only the exact text NOT_ENCRYPTED means plain,
     * so null or any other text counts as encrypted.
     */
    @SerializedName("encrypted")
    private String encrypted;

    /**
     * Transient, so Gson and Java serialization skip it, and getMessage fills it lazily.
     */
    private transient Message message;

    @NonNull
    private SecureMessage.Scheme resolveScheme() {
        // Falls back to Schemes.hexScheme when the record carries no encryption field.
        return Optional.ofNullable(scheme)
                .orElse(Schemes.hexScheme);
    }

    private boolean isEncrypted() {
        return !("NOT_ENCRYPTED".equals(encrypted));
    }

    @Override
    public long getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    @NonNull
    public Message getMessage() {
        // Later calls return the cached instance without looking at value again.
        if (Optional.ofNullable(message).isPresent()) {
            return message;
        }
        // A missing value yields an empty UnsecureMessage whatever the encrypted field says.
        if (!Optional.ofNullable(value).isPresent()) {
            message = new UnsecureMessage("");
        } else if (isEncrypted()) {
            message = new SecureMessage(value, resolveScheme());
        } else {
            message = new UnsecureMessage(value);
        }
        return message;
    }

    public boolean isOffline() {
        return offline == 1;
    }
}
