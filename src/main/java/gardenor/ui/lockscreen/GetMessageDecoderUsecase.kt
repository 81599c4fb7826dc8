/*
 * Builds a message decoder from a password and stores each decoder it produces in the decoder
 * cache.
 */
package gardenor.ui.lockscreen

import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmOverloads
import gardenor.security.CryptoManager
import gardenor.security.MessageDecoder
import gardenor.security.lockscreen.MessageDecoderCache

class GetMessageDecoderUsecase(
    private val cryptoManager: CryptoManager,
    private val decoderCache: MessageDecoderCache
) {

    @JvmOverloads
    fun getMessageDecoder(
        password: String,
        remember: Boolean = false,
        scheduler: Scheduler = Schedulers.computation()
    ): Single<MessageDecoder> {
        return cryptoManager.createDecoderAsync(password)
            .subscribeOn(scheduler)
            .onErrorResumeNext { throwable ->
                if (remember) {
                    cryptoManager.refreshKeyStore().flatMap {
                        getMessageDecoder(password, false)
                    }
                } else {
                    Single.error(throwable)
                }
            }
            .doOnSuccess { decoderCache.set(it) }
    }
}
