package gardenor.utils

import kotlin.time.Duration

interface BackOff {
    /**
     * Delay to wait before the next attempt, given how many retries have happened.
     */
    fun get(retries: Int): Duration

    companion object {
        val noDelay: BackOff = object : BackOff {
            override fun get(retries: Int) = Duration.ZERO
        }

        val baseDelay = Duration.INFINITE.inSeconds

        private val infiniteDelay: BackOff = object : BackOff {
            override fun get(retries: Int) = Duration.INFINITE
        }
    }
}
