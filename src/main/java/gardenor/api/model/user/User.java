/*
 * Holds a user record that Gson maps from JSON keys such as userId and userKey onto these fields.
 * Equality and hashing cover all eight fields, including the private sign-up origin, which is read
 * only by the mobile-origin check.
 */
package gardenor.api.model.user;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.Objects;

public class User {
    @SerializedName("userId")
    public long id;

    @SerializedName("name")
    public String name;

    @SerializedName("email")
    public String email;

    @SerializedName("userKey")
    public String key;

    @SerializedName("interestsClassificationEnabled")
    public boolean interestsClassification;

    @SerializedName("registrationDate")
    public Date registration;

    @SerializedName("showTermsConditions")
    public boolean showTermsConditions;

    @SerializedName("signUpOrigin")
    private String signUpOrigin;


    /**
     * Returns true only when the origin, lowercased, is exactly "ios" or "android". Null, empty,
     * padded or any other value gives false.
     */
    public boolean hasMobileSignUpOrigin(){
        if(signUpOrigin != null && !signUpOrigin.isEmpty()) {
            if(signUpOrigin.toLowerCase().equals("ios") || signUpOrigin.toLowerCase().equals("android")) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // An exact class match is used instead of instanceof, so an instance of a subclass never
        // equals a User.
        if (o == null || User.class != o.getClass()) return false;

        User user = (User) o;
        return id == user.id &&
                interestsClassification == user.interestsClassification &&
                showTermsConditions == user.showTermsConditions &&
                Objects.equals(name, user.name) &&
                Objects.equals(email, user.email) &&
                Objects.equals(key, user.key) &&
                Objects.equals(registration, user.registration) &&
                Objects.equals(signUpOrigin, user.signUpOrigin);
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal users get equal hashes.
        return Objects.hash(id, name, email, key, interestsClassification, registration, showTermsConditions, signUpOrigin);
    }
}
