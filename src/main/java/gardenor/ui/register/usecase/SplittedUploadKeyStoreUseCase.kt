package gardenor.ui.register.usecase

import io.reactivex.Single
import gardenor.api.exception.HttpClientException
import gardenor.api.model.keystore.ExternalKeyRequest
import gardenor.api.model.keystore.KeyStore
import gardenor.api.model.keystore.NewInternalKeyRequest
import gardenor.api.model.user.User
import gardenor.api.utils.KeyStoreHelper
import gardenor.utils.splitAt

/**
 * Implementation of [UploadKeyStoreUseCase] that sends the keystore with "priv" value
 * splitted in half.
 * The first half of the key is sent together with the rest of the [KeyStore],
 * making it part of [NewInternalKeyRequest], and the second half is sent as part
 * of an [ExternalKeyRequest].
 */
class SplittedUploadKeyStoreUseCase(
        private val user: User,
        private val keyStoreHelper: KeyStoreHelper
) : UploadKeyStoreUseCase {

    override fun upload(store: KeyStore, policy: UploadKeyStoreUseCase.Policy): Single<KeyStore> {
        // The split index rounds down: a length of 7 splits at index 3.
        val (start, end) = store.priv.splitAt(store.priv.length / 2)
        val request = NewInternalKeyRequest(store.pub, start, store.salt, store.securityLevel)
        // The external half is linked by the internal request's pubHash and carries the same
        // security level.
        val externalRequest = ExternalKeyRequest(end, request.pubHash, request.securityLevel)
        val send = keyStoreHelper.send(user.id, request, externalRequest)
        // OVERWRITE sends without checking; the other policies look up the existing keystore
        // first.
        return when (policy) {
            UploadKeyStoreUseCase.Policy.OVERWRITE -> send
            else -> keyStoreHelper.get().flatMap {
                // An existing keystore is rejected with 409 only under ERROR_IF_EXISTS.
                if (it.value != null && policy == UploadKeyStoreUseCase.Policy.ERROR_IF_EXISTS) {
                    Single.error(HttpClientException(409, "already exists"))
                } else if (it.value != null && policy == UploadKeyStoreUseCase.Policy.FETCH_IF_EXISTS) {
                    Single.just(it.value!!)
                } else {
                    send
                }
            }
        }
    }
}
