/*
 * Orders accounts by password strength score, using PasswordStrength's natural order when
 * ascending and the reverse order otherwise. An account without a score is treated as WEAK.
 */
package gardenor.ui.password.manager

import java.util.Comparator
import gardenor.api.model.data.Account
import gardenor.api.model.data.PasswordStrength
import gardenor.utils.newMapComparator

internal class SortByPasswordStrength(ascending: Boolean) : Comparator<Account>
{
	private val comparator =
		newMapComparator(object : Comparator<PasswordStrength> {
			override fun compare(a: PasswordStrength, b: PasswordStrength) =
				if (ascending) a.compareTo(b)
				else b.compareTo(a)
		}) { account: Account ->
			account.score ?: PasswordStrength.WEAK
		} // newMapComparator()
	
	override fun compare(a: Account, b: Account) = comparator.compare(a, b)
}
