package gardenor.ui.password.search

import gardenor.api.model.data.Account

/**
 * Sorts by name ignoring case; equal names fall back to username, a null name or username
 * comparing as empty.
 */
val BY_COMPANY = Comparator<Account?> { a1, a2 ->
    (String.CASE_INSENSITIVE_ORDER.compare(a1?.name.orEmpty(), a2?.name.orEmpty())).let { positionByName ->
        when (positionByName) {
            0 -> {
                val username1 = a1?.username.orEmpty()
                val username2 = a2?.username.orEmpty()
                String.CASE_INSENSITIVE_ORDER.compare(username1, username2)
            }
            else -> positionByName
        }
    }
}
