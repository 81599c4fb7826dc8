/*
 * Describes an Android app decoded from JSON: its company, its display name, its package name and
 * an optional site URL.
 */
package gardenor.api.model.android;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class AppInfo {
	
	@SerializedName("companyName")
	public String company;
	
	@SerializedName("appName")
	public String name;
	
	@SerializedName("packageName")
	public String packageName;
	
	/**
	 * Left null when the JSON has no site URL, so callers must check before use.
	 */
	@SerializedName("siteUrl")
	@Nullable
	public String url;
}
