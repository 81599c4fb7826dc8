/*
 * Request body listing the ids of parameters to delete.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.util.HashSet;
import java.util.Set;

public class ParameterDeleteRequest {

    @SerializedName("paramIds")
    public final Set<Long> ids;

    public ParameterDeleteRequest(long... ids) {
        // A set drops repeats, so ids (5, 5, 7) send two ids, and no arguments send an empty set.
        Set<Long> set = new HashSet<>();
        for (long id : ids) {
            set.add(id);
        }
        this.ids = set;
    }
}
