/*
 * Orders accounts by username through a string comparator with the chosen direction and case rule,
 * treating a null username as an empty string.
 */
package gardenor.ui.password.manager

import java.util.Comparator
import gardenor.api.model.data.Account
import gardenor.text.StringComparator
import gardenor.utils.newMapComparator

internal class SortByUsername(ascending: Boolean, ignoreCase: Boolean) : Comparator<Account>
{
	private val comparator =
		newMapComparator(StringComparator(ascending, ignoreCase)) { account: Account ->
			account.username ?: ""
		} // newMapComparator()
	
	override fun compare(a: Account, b: Account) = comparator.compare(a, b)
}
