/*
 * Maps each Sort key to a comparator from Sorts that takes the ascending flag, and sorts an
 * account list with it into a new list.
 */
@file:JvmName("PasswordManagerViewModelKt")

package gardenor.ui.password.manager

import gardenor.api.model.data.Account

/**
 * The when covers every Sort.Type, so a new type will not compile until it is mapped here.
 */
fun comparatorFor(sort: Sort): Comparator<Account> = when (sort.type) {
    Sort.Type.BY_COMPANY -> Sorts.byCompanyThenUsername(sort.isAscending)

    Sort.Type.BY_USER -> Sorts.byUsername(sort.isAscending)

    Sort.Type.BY_DATE -> Sorts.byModificationDate(sort.isAscending)

    Sort.Type.BY_PASSWORD -> Sorts.byPasswordStrength(sort.isAscending)
}

fun sortAccounts(list: List<Account>, sort: Sort): List<Account> = list.sortedWith(comparatorFor(sort))
