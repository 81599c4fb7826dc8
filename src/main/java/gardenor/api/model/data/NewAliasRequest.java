/*
 * Request body for a new alias, serialized by Gson. It sends a company name and a host string.
 */
package gardenor.api.model.data;

import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.Optional;

public final class NewAliasRequest {

    @SerializedName("companyName")
    private String company;

    @SerializedName("host")
    private String host;

    public NewAliasRequest(@NonNull String company, @Nullable Uri host) {
        this.company = company;
        // With no host Uri, the company name is sent as the host as well, so company "shop" with a
        // null host gives host "shop".
        this.host = Optional.ofNullable(host)
                .map(Uri::toString)
                .orElse(company);
    }
}
