/*
 * One page of accounts decoded from JSON, with the server's total count.
 */
package gardenor.api.model.data;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.List;

@SuppressWarnings("unused")
public class Accounts {
	@SerializedName("totalCount") public int totalCount;
	/**
	 * Starts as an immutable empty list, so when the JSON has no "accounts" key, reading the list
	 * gives no elements but adding to it throws.
	 */
	@SerializedName("accounts") @NonNull public List<Account> accounts = Collections.emptyList();
}
