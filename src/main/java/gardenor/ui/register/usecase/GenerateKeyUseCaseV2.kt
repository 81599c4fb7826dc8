/*
 * Turns a password into a KeyStore using a salt supplied by KeyStoreApi; KeyStoreGeneratorV2 does
 * the work on the io scheduler, and the result is delivered on the Android main thread.
 */
package gardenor.ui.register.usecase

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import gardenor.api.interfaces.KeyStoreApi
import gardenor.api.model.keystore.KeyStore
import gardenor.security.v2.KeyStoreGeneratorV2

class GenerateKeyUseCaseV2(private val keyStoreApi: KeyStoreApi) : GenerateKeyUseCase {

    override fun generateKey (password: String): Single<KeyStore> {
        // If the salt Single fails, flatMap passes the error on and no generation runs.
        return keyStoreApi.salt.flatMap { salt -> genKey(password, salt) }
    }
    private fun genKey(
            password: String,
            salt: String
    ): Single<KeyStore> =
            Single
                    .fromCallable { KeyStoreGeneratorV2().generate(password, salt) }
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
}
