/*
 * Gson-mapped remote settings holding two flags, data collection and interests classification. A
 * field missing from the JSON reads as false.
 */
package gardenor.api.model.settings;

import com.google.gson.annotations.SerializedName;

public final class RemoteSettings {
    @SerializedName("dataCollectionEnabled")
    public boolean isDataCollectionEnabled;
    @SerializedName("interestsClassificationEnabled")
    public boolean isInterestsClassificationEnabled;
}
