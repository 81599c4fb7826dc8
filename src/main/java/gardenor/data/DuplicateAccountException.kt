/*
 * Exception carrying the conflicting Account when account creation is rejected as a duplicate.
 */
package gardenor.data

import gardenor.api.model.data.Account

class DuplicateAccountException(val account: Account) : Exception()
