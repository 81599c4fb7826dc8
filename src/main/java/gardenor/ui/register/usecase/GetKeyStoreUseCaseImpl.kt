/*
 * Returns KeyStoreHelper.get() directly, adding no scheduling or transformation, so threading and
 * the absent case are whatever the helper provides.
 */
package gardenor.ui.register.usecase

import io.reactivex.Single
import gardenor.api.model.keystore.KeyStore
import gardenor.api.utils.KeyStoreHelper
import gardenor.utils.Optional

class GetKeyStoreUseCaseImpl(
        private val keyStoreHelper: KeyStoreHelper
) : GetKeyStoreUseCase {

    override fun getKeyStore(): Single<Optional<KeyStore>> {
        return keyStoreHelper.get()
    }
}
