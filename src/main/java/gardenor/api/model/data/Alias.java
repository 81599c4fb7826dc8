/*
 * Base alias decoded from JSON, and also usable with Java serialization. BigAlias, NewAlias and
 * the nested alias classes in Aliases and CompanyAliases extend it.
 */
package gardenor.api.model.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

@SuppressWarnings({ "unused", "WeakerAccess" })
public class Alias implements AliasInterface, Serializable {
	@SerializedName("id")
	protected long id;
	
	@Override
	public long getId() { return id; }
	
	// The address is read from "email", "address" or "alias", so the different response shapes
	// fill the same field.
	@SerializedName(value = "email", alternate = { "address", "alias" })
	protected String email;
	
	@Override
	public String getEmail() { return email; }
	
	@SerializedName("isEditable")
	protected boolean isEditable = false;
	
	@Override
	public Boolean isEditable() { return isEditable; }
	
	@SerializedName("creationDate")
	protected Date date;
	
	@Override
	public Date getDate() { return date; }
}
