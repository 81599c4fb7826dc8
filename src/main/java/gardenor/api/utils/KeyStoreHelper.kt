package gardenor.api.utils

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.net.URL
import gardenor.api.interfaces.ExternalKeyStoreApi
import gardenor.api.interfaces.KeyStoreApi
import gardenor.api.exception.HttpException
import gardenor.api.model.configuration.Configuration
import gardenor.api.model.keystore.CommitInternalKeyRequest
import gardenor.api.model.keystore.ExternalKeyRequest
import gardenor.api.model.keystore.KeyStore
import gardenor.api.model.keystore.NewInternalKeyRequest
import gardenor.utils.Optional
import gardenor.utils.Provider
import gardenor.utils.rx.cached

/**
 * Joins the key data from KeyStoreApi with the key server's ExternalKeyStoreApi. Every external
 * call waits for externalKeyApi to emit first.
 */
class KeyStoreHelper(
    private val keyStoreApi: KeyStoreApi,
    private val externalKeyApi: Single<ExternalKeyStoreApi>
) {

    /**
     * The keyServer lookup and createExternalApi run inside fromCallable, so an exception from
     * either becomes an error of the Single rather than being thrown here.
     */
    constructor(
        keystoreApi: KeyStoreApi,
        configProvider: Provider<Configuration>,
        createExternalApi: (URL) -> ExternalKeyStoreApi
    ) : this(
        keystoreApi,
        Single.fromCallable { createExternalApi(configProvider.get().keyServer) }.cached()
    )

    /**
     * Invia le chiavi Gardenor dell'utente con id = [userId] al keyserver.
     *
     * Invia [request] al [KeyStoreApi], carica [externalRequest] sul keyserver e, completato l'upload,
     * invoca [KeyStoreApi.commitTempKey]. Restituisce il [KeyStore] ottenuto da [get]; se questo è vuoto
     * fallisce con [IllegalStateException].
     */
    fun send(userId: Long, request: NewInternalKeyRequest, externalRequest: ExternalKeyRequest) =
        keyStoreApi.createTempKey(request)
            .andThen(applyToExternal { it.uploadTempKey(userId, externalRequest) })
            .andThen(keyStoreApi.commitTempKey(CommitInternalKeyRequest(request)))
            .flatMap { get() }
            .map { it.value ?: error("no keystore") }

    /**
     * Richiede al [KeyStoreApi] le chiavi Gardenor dell'utente loggato ed al keyserver la chiave privata
     * relativa.
     * Fonde le chiavi ottenute nell'oggetto [KeyStore] e ritorna l'oggetto ottenuto.
     *
     * Nel caso in cui [KeyStoreApi] oppure il keyserver ([ExternalKeyStoreApi]) rispondano con HTTP 404,
     * restituisce un valore vuoto.
     */
    fun get() =
        keyStoreApi.get()
            .zipWith(externalKeyApi, BiFunction { store: KeyStore, external: ExternalKeyStoreApi ->
                external.get().map { key ->
                    KeyStore(
                        store.priv + key.priv,
                        store.pub,
                        store.salt,
                        store.securityLevel
                    )
                }
            })
            .flatMap { it }
            .map { Optional(it) }
            .onErrorResumeNext { error ->
                if (error is HttpException && error.code == 404) {
                    // A 404 from either source becomes an empty Optional. send() then turns that
                    // into IllegalStateException("no keystore").
                    Single.just(Optional.empty())
                } else {
                    // All other errors, including non-404 HTTP codes, propagate unchanged.
                    Single.error(error)
                }
            }

    /**
     * If resolving the external api fails, the returned Completable fails and function is never
     * invoked.
     */
    private fun applyToExternal(function: (ExternalKeyStoreApi) -> Completable): Completable =
        externalKeyApi.flatMapCompletable { function(it) }
}
