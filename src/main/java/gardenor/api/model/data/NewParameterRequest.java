/*
 * Builds the request body that creates named parameters under a domain. Each Parameter carries its
 * text value, whether it is encrypted, and with which scheme. All public Parameter constructors
 * funnel into one private constructor that sets every field once.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import gardenor.api.model.SecureMessage;
import gardenor.api.model.UnsecureMessage;

public final class NewParameterRequest {

    public static class Parameter {
        @SerializedName("name")
        public final String name;

        @SerializedName("value")
        public final String value;

        @SerializedName("encryption")
        public final SecureMessage.Scheme scheme;

        @SerializedName("encrypted")
        public final boolean encrypted;

        public Parameter(@NonNull String name,
                         @NonNull String value) {
            // Plain strings carry no scheme and have encrypted set to false.
            this(name, value, null, false);
        }

        public Parameter(@NonNull String name,
                         @NonNull UnsecureMessage message) {
            // An unencrypted message is sent as its toString text, exactly like a plain string.
            this(name, message.toString());
        }

        public Parameter(@NonNull String name,
                         @NonNull SecureMessage message) {
            // A secure message passes its own scheme along and sets encrypted to true.
            this(name, message.toString(), message.getScheme(), true);
        }

        private Parameter(String name,
                          String value,
                          SecureMessage.Scheme scheme,
                          boolean encrypted) {
            this.name = name;
            this.value = value;
            this.scheme = scheme;
            this.encrypted = encrypted;
        }
    }

    /**
     * Serialized under the JSON key "name", not "domain".
     */
    @SerializedName("name")
    public final String domain;

    @SerializedName("parameters")
    public final Parameter[] parameters;

    public NewParameterRequest(String domain,
                               Parameter... parameters) {
        this.domain = domain;
        // The varargs array is stored as given, not copied, so a caller that passes its own array
        // and later changes it changes this request too.
        this.parameters = parameters;
    }
}
