package gardenor.utils

import kotlin.time.Duration

interface BackOff {
    /**
     * Delay to wait before the next attempt, given how many retries have happened.
     */
    operator fun get(retries: Int): Duration

    companion object {
        val noDelay: BackOff = object : BackOff {
            override fun get(retries: Int) = Duration.ZERO
        }

        val baseDelay = Duration.INFINITE.inSeconds

        /**
         * The delay a back-off returns when no further attempt should be made.
         */
        val DEFAULT: Duration = Duration.INFINITE

        val infinite: Duration get() = DEFAULT

        private val infiniteDelay: BackOff = object : BackOff {
            override fun get(retries: Int) = Duration.INFINITE
        }
    }
}

/**
 * The delay in nanoseconds, for Java callers, which cannot call [BackOff.get] (it returns a Duration).
 */
fun BackOff.delayInNanos(retries: Int): Long = get(retries).inWholeNanoseconds
