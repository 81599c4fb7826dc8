/*
 * Contract for turning a password into a KeyStore, emitted by a Single.
 */
package gardenor.ui.register.usecase

import io.reactivex.Single
import gardenor.api.model.keystore.KeyStore

interface GenerateKeyUseCase {

    fun generateKey(password: String): Single<KeyStore>
}
