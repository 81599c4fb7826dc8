/*
 * Declares alias operations that return RxJava results. Only company alias pages take a cache
 * policy, which defaults to network; the other calls work by id, id set or request.
 */
package gardenor.data

import android.net.Uri
import io.reactivex.Completable
import io.reactivex.Single
import gardenor.api.model.data.AliasStatusUpdateRequest
import gardenor.api.model.data.AliasUpdateRequest
import gardenor.api.model.data.BigAlias
import gardenor.api.model.data.CompanyAliases
import gardenor.api.model.data.LinkedAlias
import gardenor.api.model.data.NewAlias
import gardenor.api.model.data.SenderUpdateRequest

interface AliasRepository {

  fun getCompanyAliases(
      offset: Int, limit: Int, policy: CachePolicy = CachePolicy.NETWORK
  ): Single<List<CompanyAliases>>

  fun getBigAlias(id: Long): Single<BigAlias>

  fun updateAlias(id: Long, request: AliasUpdateRequest): Completable

  fun updateAliasStatus(request: AliasStatusUpdateRequest): Completable

  /**
   * Takes a set, so duplicate ids collapse before the call.
   */
  fun deleteAliases(ids: Set<Long>): Completable

  /**
   * The picture may be null.
   */
  fun createAlias(company: String, picture: Uri?): Single<NewAlias>

  fun getLinkedAliases(ids: Set<Long>): Single<List<LinkedAlias>>

  fun updateSender(request: SenderUpdateRequest): Completable
}
