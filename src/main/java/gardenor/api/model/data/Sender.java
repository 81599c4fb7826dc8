/*
 * Gson-mapped sender record exposed read-only through SenderInterface.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class Sender implements SenderInterface, Serializable {
    @SerializedName("id")
    private long id;
    @SerializedName("remoteHost")
    private String host;
    /**
     * Reading accepts either remoteFrom or from in the incoming JSON, and writing always uses
     * remoteFrom.
     */
    @SerializedName(value = "remoteFrom", alternate = "from")
    private String from;
    @SerializedName("blocked")
    private boolean blocked;
    /**
     * Likewise accepts count or emailsCount. If both appear in one object, Gson keeps the last one
     * it reads.
     */
    @SerializedName(value = "count", alternate = "emailsCount")
    private int count;

    @Override
    public long getId() {
        return id;
    }

    @Override
    public String getRemoteHost() {
        return host;
    }

    @Override
    public String getRemoteFrom() {
        return from;
    }

    @Override
    public boolean isBlocked() {
        return blocked;
    }

    @Override
    public int getCount() {
        return count;
    }
}
