/*
 * Treats the master password as correct when a message decoder can be built from it. ignoreElement
 * drops the decoder, so callers see only completion or the error; the default scheduler is
 * Schedulers.computation().
 */
package gardenor.ui.lockscreen

import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers

/** Usecase class for verifying the master password. */
class VerifyMasterPasswordUsecase(private val messageDecoderUsecase: GetMessageDecoderUsecase) {
    fun verifyPassword(
        password: String,
        cancelOnError: Boolean = false,
        ioScheduler: Scheduler = Schedulers.computation()
    ): Completable = messageDecoderUsecase.getMessageDecoder(password, cancelOnError, ioScheduler).ignoreElement()
}
