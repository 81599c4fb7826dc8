/*
 * Service endpoints decoded from JSON. Each value is parsed straight into a java.net.URL, so a
 * malformed string fails during decoding, not when the URL is used.
 */
package gardenor.api.model.configuration;

import com.google.gson.annotations.SerializedName;

import java.net.URL;

@SuppressWarnings("unused")
public final class Configuration {
	
	@SerializedName("classificationAPIUrl")
	public URL classification;
	
	@SerializedName("externalKeyServerHost")
	public URL keyServer;
	
	@SerializedName("trackersJSONUrl")
	public URL trackers;
	
	@SerializedName("welcomeUrl")
	public URL welcome;
}
