/*
 * Combines the known companies with a caller-supplied list into one name-sorted list holding one
 * entry per company name. Fetching and merging run on the IO scheduler, and the result is
 * delivered on the Android main thread.
 */
package gardenor.ui.common.usecase

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import gardenor.api.model.data.Company
import gardenor.api.model.data.CompanyInterface
import gardenor.data.CmdbRepository
import gardenor.data.cacheThenNetwork

class GetCompanySuggestions(private val repository: CmdbRepository) {

    /**
     * Merge companies based on name
     */
    fun <T : CompanyInterface> get(single: Single<List<T>>): Single<List<CompanyInterface>> {
        // The company catalogue is always read with cacheThenNetwork, whatever policy callers used
        // for their own list.
        return repository
            .getCompanies(cacheThenNetwork)
            .flattenAsObservable { it }
            .ofType(CompanyInterface::class.java)
            .mergeWith(single.flattenAsObservable { it })
            .subscribeOn(Schedulers.io())
            .groupBy { it.name }
            .flatMapMaybe { group ->
                group
                    .reduce { ci1, ci2 ->
                        Company(
                            if (ci1.id > 0) ci1.id else ci2.id,
                            group.key!!,
                            ci1.host ?: ci2.host,
                            ci1.url ?: ci2.url
                        )
                    }
            }
            .toSortedList(Comparator<CompanyInterface> { o1, o2 -> o1.name.compareTo(o2.name) })
            .observeOn(AndroidSchedulers.mainThread())
    }
}
