/*
 * A company together with its aliases and its received-email count, decoded from JSON. The fields
 * it inherits from Company hold the company itself.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("SameParameterValue")
public class CompanyAliases extends Company implements Serializable {
	/**
	 * Alias entry with a boolean block status, a primary flag, its senders and its received count.
	 * getSenders returns the decoded list as it is, and that list may be null when the key is
	 * missing.
	 */
	public static class Alias extends gardenor.api.model.data.Alias implements AliasInterface.Senders, AliasInterface.Status, Serializable {
		@SerializedName("blocked") private boolean blocked;
		@SerializedName("isPrimary") private boolean isPrimary;
		@SerializedName("senders") private List<Sender> senders;
		@SerializedName("count") private int received;
		
		public boolean isBlocked() { return blocked; }
		public int getReceived() { return received; }
		public List<? extends SenderInterface> getSenders() { return senders; }
		public boolean isPrimary() { return isPrimary; }
	}
	
	/**
	 * The company-level "count"; each nested alias has its own "count".
	 */
	@SerializedName("count") public int received;
	@SerializedName("addresses") public List<Alias> aliases;
}
