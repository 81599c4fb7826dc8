/*
 * Builds the account orderings offered by the password manager from the single-key comparators.
 * Company order is combined with username order in the same direction. Strength order is combined
 * with a company-then-username order that is always ascending. The date order compares each
 * account's updated value.
 */
package gardenor.ui.password.manager

import java.util.Comparator
import gardenor.api.model.data.Account
import gardenor.utils.DateComparator
import gardenor.utils.combine
import gardenor.utils.newMapComparator

object Sorts
{
	fun byCompanyThenUsername(ascending: Boolean, ignoreCase: Boolean = true): Comparator<Account> =
		combine(
			SortByCompanyName(ascending, ignoreCase),
			SortByUsername(ascending, ignoreCase)
		) // combine()
	
	///
	
	fun byUsername(ascending: Boolean, ignoreCase: Boolean = true): Comparator<Account> =
		SortByUsername(ascending, ignoreCase)
	
	///
	
	fun byModificationDate(ascending: Boolean): Comparator<Account> =
		newMapComparator(DateComparator(ascending)) { account ->
			account.updated
		} // newMapComparator()
	
	///
	
	fun byPasswordStrength(ascending: Boolean): Comparator<Account> =
		combine(
			SortByPasswordStrength(ascending),
			byCompanyThenUsername(true)
		) // combine()
}
