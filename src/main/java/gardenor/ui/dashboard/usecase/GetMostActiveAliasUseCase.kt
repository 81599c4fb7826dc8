package gardenor.ui.dashboard.usecase

import io.reactivex.Single
import gardenor.api.model.data.CompanyInterface
import gardenor.data.DashboardRepository

/**
 * Load the companies with which the user most frequency exchange emails:
 *      - request a summary
 *      - sort by number of emails
 */
class GetMostActiveAliasUseCase(
    private val repository: DashboardRepository
) {
    /**
     * The limit goes to the repository, and sorting happens afterwards with the largest
     * emailsCount first. An empty result gives an empty list.
     */
    fun getMostActiveAliases(limit: Int): Single<List<Pair<CompanyInterface, Int>>> =
        this.repository.alias(limit).toObservable()
            .flatMapIterable { it }
            .map { Pair(it.company, it.emailsCount) }
            .toSortedList { pair1, pair2 ->
                (pair2.second - pair1.second)
            }
}
