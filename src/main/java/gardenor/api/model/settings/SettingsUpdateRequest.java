/*
 * Update body whose boxed Boolean can stay null, and Gson omits null fields by default.
 */
package gardenor.api.model.settings;

import com.google.gson.annotations.SerializedName;

public class SettingsUpdateRequest {
    @SerializedName("interestsClassificationEnabled")
    public Boolean interestsClassification;
}
