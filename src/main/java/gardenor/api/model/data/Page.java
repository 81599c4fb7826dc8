/*
 * Gson-mapped record of one page: an offline flag, a date and its Parameter list, exposed
 * read-only through getters.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Page implements PageInterface, Serializable {
    @SerializedName("isOffline")
    private int offline;
    @SerializedName("date")
    private Date date;
    @SerializedName("parameters")
    private List<Parameter> parameters;

    @Override
    public boolean isOffline() {
        // The JSON field is an integer, and only 1 means offline, so 0, 2 or -1 all read as false.
        return offline == 1;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public List<Parameter> getParameters() {
        return parameters;
    }
}
