/*
 * One page of aliases decoded from JSON. Each alias carries its senders and its total number of
 * received emails.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class Aliases {
	/**
	 * The superclass is written with its full name, because inside Aliases the simple name Alias
	 * means this nested class. For the same reason the aliases list below holds this nested type.
	 */
	public static class Alias extends gardenor.api.model.data.Alias implements AliasInterface.Senders, Serializable {
		@SerializedName("senders") private List<Sender> senders;
		@SerializedName("totalEmailsCount") private int received;
	}
	@SerializedName("totalCount") public int totalCount;
	@SerializedName("emails") public List<Alias> aliases;
}
