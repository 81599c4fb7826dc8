/*
 * Turns a password into a KeyStore using a salt made on the device, with KeyStoreGeneratorV3
 * running on the io scheduler and the result delivered on the main thread.
 */
package gardenor.ui.register.usecase

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.security.SecureRandom
import kotlin.random.Random
import kotlin.random.asKotlinRandom
import gardenor.api.model.keystore.KeyStore
import gardenor.security.v3.KeyStoreGeneratorV3

class GenerateKeyUseCaseV3(
        private val random: Random = SecureRandom().asKotlinRandom(),
        private val salt: Int = 32
) : GenerateKeyUseCase {

    override fun generateKey(password: String): Single<KeyStore> {
        return Single.fromCallable {
            // ISO-8859-1 maps each byte to one char, so the default 32 bytes give a 32-char salt;
            // fromCallable reruns this per subscription, so each subscription draws new bytes.
            KeyStoreGeneratorV3().generate(password, random.nextBytes(salt).toString(Charsets.ISO_8859_1))
        }.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

    }
}
