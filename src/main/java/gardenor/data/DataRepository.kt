/*
 * Declares the data-access contract for companies, their pages and parameters. Reads return a
 * Single and take a CachePolicy that defaults to NETWORK. createParameter returns the resulting
 * Company, and the other writes return a Completable. Query selects which companies a lookup
 * returns.
 */
package gardenor.data

import io.reactivex.Completable
import io.reactivex.Single
import gardenor.api.model.data.Company
import gardenor.api.model.data.NewParameterRequest
import gardenor.api.model.data.Pages
import gardenor.api.model.data.ParameterUpdateRequest

interface DataRepository {

    fun companies(
        query: Query = Query.EMPTY,
        offset: Int=0,
        max: Int = 10000,
        policy: CachePolicy = CachePolicy.NETWORK
    ): Single<List<Company>>

    fun createParameter(request: NewParameterRequest): Single<Company>

    fun pages(
        company: Long,
        offset: Int,
        max: Int,
        policy: CachePolicy = CachePolicy.NETWORK
    ): Single<Pages>

    /**
     * Bulk writes come in both vararg and collection forms, and each one completes without a
     * value.
     */
    fun updateParameterArray(vararg request: ParameterUpdateRequest): Completable
    fun deleteParameterIds(vararg ids: Long): Completable
    fun deleteParameters(ids: Set<Long>): Completable
    fun updateParameters(requests: List<ParameterUpdateRequest>): Completable

    /**
     * EMPTY carries a null value and is the default query for companies.
     */
    sealed class Query private constructor(open val value: String?) {
        data class Data(override val value: String) : Query(value)
        /**
         * value is lateinit, so equals, hashCode and toString throw if they run before it is
         * assigned.
         */
        class Company protected constructor() : Query(null) {
            override lateinit var value: String

            override fun equals(other: Any?): Boolean =
                this === other || (other is Company && value == other.value)

            override fun hashCode(): Int = value.hashCode()

            override fun toString(): String = "Company(value=$value)"
        }
        object EMPTY : Query(null)
    }
}
