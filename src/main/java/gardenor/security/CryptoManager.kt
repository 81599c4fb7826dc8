/*
 * Encrypts text and creates decoders through a cipher factory built from the stored keystore.
 * refreshKeyStore fetches a keystore, saves it and resets factory. Until a keystore exists,
 * requireFactory throws IllegalStateException.
 */
package gardenor.security

import androidx.annotation.CheckResult
import io.reactivex.Single
import gardenor.api.model.Schemes
import gardenor.api.model.SecureMessage
import gardenor.api.model.UnsecureMessage
import gardenor.api.model.keystore.KeyStore
import gardenor.ui.register.usecase.GetKeyStoreUseCase
import gardenor.utils.Optional
import gardenor.utils.Store
import gardenor.utils.resettable

class CryptoManager(
	private val toCipherFactory: (KeyStore) -> CipherFactory,
	private val store: Store<KeyStore?>,
	private val getKeyStoreUseCase: GetKeyStoreUseCase,
	private val defaultScheme: SecureMessage.Scheme
) {
	private val factoryCache = resettable {
		currentKeyStore?.let(toCipherFactory)
	}

	private val currentKeyStore get() = store.get()
	private var factory: CipherFactory? by factoryCache
	private fun requireFactory() = factory ?: error("no keystore")

	/**
	 * The store is written before factory is reset because factoryCache's initializer reads
	 * currentKeyStore.
	 */
	private fun saveKeyStore(keyStore: KeyStore?) {
		store.set(keyStore)
		factory = null
	}

	/**
	 * fromCallable defers the work until subscription, so a missing keystore or a
	 * GardenorSecurityException reaches onError.
	 */
	fun createDecoderAsync(password: String): Single<MessageDecoder> =
		Single.fromCallable { requireFactory().createDecoder(password) }

	fun encryptMessage(message: UnsecureMessage) = encrypt(message.toString())

	fun encrypt(text: String): SecureMessage {
		// FIRST and SECOND use hexScheme, while THIRD, any other level or no keystore use
		// defaultScheme.
		val scheme = when (currentKeyStore?.securityLevel) {
			"SECOND", "FIRST" -> Schemes.hexScheme
			else -> defaultScheme
		}
		return requireFactory().createEncoder(scheme).encode(UnsecureMessage(text))
	}

	/**
	 * Nothing is fetched or saved until the returned Single is subscribed to and succeeds.
	 */
	@CheckResult
	fun refreshKeyStore(): Single<Optional<KeyStore>> {
		return getKeyStoreUseCase.getKeyStore()
			.doOnSuccess { saveKeyStore(it.value) }
	}
}
