/*
 * Gson-mapped key pair with an optional salt and a security level. It adds a validity check and
 * value-based equality over all four fields.
 */
package gardenor.api.model.keystore;

import static java.util.Objects.nonNull;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class KeyStore {
    @SerializedName(value = "salt")
    @Nullable
    public String salt;

    @SerializedName(value = "publicKey")
    public String pub;

    @SerializedName(value = "privateKey")
    public String priv;

    @SerializedName(value = "securityLevel")
    public String securityLevel;

    public KeyStore(@NonNull String privateKey,
                    @NonNull String publicKey,
                    @Nullable String salt,
                    @NonNull String securityLevel) {
        this.priv = privateKey;
        this.pub = publicKey;
        this.salt = salt;
        this.securityLevel = securityLevel;
    }

    public boolean isValid() {
        // Valid only when both keys are non-null and non-empty. Salt and securityLevel are not
        // checked, so a store with an empty public key fails even if everything else is set.
        return nonNull(priv) && nonNull(pub)
                && !priv.isEmpty() && !pub.isEmpty();
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match rather than instanceof.
        if (o == null || getClass() != o.getClass()) return false;
        KeyStore keyStore = (KeyStore) o;
        // Compares all four fields null-safely, the same fields hashCode uses, so equal stores
        // always hash alike.
        return Objects.equals(pub, keyStore.pub)
                && Objects.equals(priv, keyStore.priv)
                && Objects.equals(salt, keyStore.salt)
                && Objects.equals(securityLevel, keyStore.securityLevel);
    }

    @Override
    public int hashCode() {
        return Objects.hash(pub, priv, salt, securityLevel);
    }
}
