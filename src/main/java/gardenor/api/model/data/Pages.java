/*
 * Gson-mapped wrapper that holds a list of Page objects together with the totalCount field
 * reported with them.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class Pages implements Serializable {
    @SerializedName("totalCount")
    public int totalCount;
    @SerializedName("pages")
    public List<Page> pages;
}
