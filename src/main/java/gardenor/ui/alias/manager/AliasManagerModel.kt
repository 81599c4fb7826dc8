/*
 * Wraps an `AliasInterface`, passing its members through by delegation, and adds the company,
 * flags, senders and received count that an alias row needs.
 */
package gardenor.ui.alias.manager

import kotlin.LazyThreadSafetyMode
import gardenor.api.model.data.AliasInterface
import gardenor.api.model.data.CompanyInterface
import gardenor.api.model.data.SenderInterface

class AliasManagerModel(
		private val alias: AliasInterface,
		val company: CompanyInterface,
		val isPrimary: Boolean,
		val isBlocked: Boolean,
		val senders: List<SenderInterface>,
		val received: Int
) : AliasInterface by(alias) {
	/**
	 * Counted once, on first read, with no locking.
	 */
	val blockedCount: Int by lazy(LazyThreadSafetyMode.NONE) { senders.count { it.isBlocked } }
}
