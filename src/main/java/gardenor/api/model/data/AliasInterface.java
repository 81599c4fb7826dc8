package gardenor.api.model.data;

import java.util.Date;

/**
 * Common view of an alias: its id, its address, its creation date and whether it can be edited.
 */
public interface AliasInterface extends IdInterface {
	public Boolean isEditable();
	public Date getDate();
	public String getEmail();

	/**
	 * Declares no methods; BigAlias and CompanyAliases.Alias implement it to mark that they carry
	 * a block status.
	 */
	public interface Status {
	}

	/**
	 * Declares no methods; it marks alias types that carry a list of senders.
	 */
	public interface Senders {
	}
}
