/*
 * Rates a master password in three stages: a password no longer than the threshold is WEAK at
 * once, otherwise the breach check runs, and only when it reports no leak is the zxcvbn estimate
 * mapped to a score with translated feedback. A failed breach lookup counts as not compromised, so
 * the strength estimate still runs.
 */
package gardenor.ui.register

import android.content.Context
import io.reactivex.Single
import gardenor.R
import gardenor.api.HaveIBeenPwned
import gardenor.ui.register.MasterPasswordValidator.Info

class LegacyMasterPasswordValidator(
    private val context: Context,
    private val hibp: HaveIBeenPwned,
    private val threshold: Int = 5
) : MasterPasswordValidator {

    private val zxcvbn = Zxcvbn(context)

    override fun validate(password: String): Single<Info> {
        // Short-circuits with no network call; with the default threshold 5, "abcde" is WEAK while
        // "abcdef" goes on to the breach check.
        if (password.length <= threshold) {
            return Single.just(Info(MasterPasswordScore.WEAK))
        }
        return isCompromised(password)
            .onErrorReturnItem(false)
            .flatMap { isCompromised ->
                if (isCompromised) {
                    Single.just(compromisedInfo)
                } else {
                    zxcvbn.evaluate(password).map {
                        Info(
                            mapScore(it.score),
                            it.feedbacks.joinToString(" ") { translateFeedback(it) }
                        )
                    }
                }
            }
    }

    private fun isCompromised(password: String): Single<Boolean> {
        return hibp.isCompromised(password)
    }

    /**
     * Only the two highest estimator scores pass; every lower one becomes WEAK.
     */
    private fun mapScore(score: Zxcvbn.Score): MasterPasswordScore {
        return when (score) {
            Zxcvbn.Score.VERY_UNGUESSABLE -> MasterPasswordScore.STRONG
            Zxcvbn.Score.SAFELY_UNGUESSABLE -> MasterPasswordScore.GOOD
            else -> MasterPasswordScore.WEAK
        }
    }

    private fun translateFeedback(feedback: Zxcvbn.Feedback): String {
        return context.getString(feedback.message)
    }

    private val compromisedInfo: Info by lazy(LazyThreadSafetyMode.NONE) {
        Info(MasterPasswordScore.COMPROMISED, context.getString(R.string.leaked))
    }
}
