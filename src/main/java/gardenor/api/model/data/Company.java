/*
 * A company decoded from JSON, and also usable with Java serialization. Each field accepts more
 * than one JSON key, so different response shapes fill the same object.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("unused")
public class Company implements CompanyInterface, Serializable {
	/**
	 * Package-private no-argument constructor; the implicit constructor of CompanyAliases calls
	 * it.
	 */
	Company() { }
	/**
	 * The id is read from "id" or "company".
	 */
	@SerializedName(value = "id", alternate = "company") private long id;
	/**
	 * The host is read from "companyHost", "host" or "domain".
	 */
	@SerializedName(value = "companyHost", alternate = { "host", "domain" }) private String host;
	@SerializedName(value = "companyName", alternate = "name") private String name;
	@SerializedName(value = "url") private String url;
	
	@Override public long getId() { return id; }
	@Override public String getHost() { return host; }
	@Override public String getUrl() { return url; }
	@Override public String getName() { return name; }
	
	public Company(long id, @NonNull String name, @Nullable String host, @Nullable String url) {
		this.id = id;
		this.name = name;
		this.host = host;
		this.url = url;
	}
}
