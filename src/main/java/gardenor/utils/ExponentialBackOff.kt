package gardenor.utils

import java.util.concurrent.TimeUnit

import kotlin.math.pow
import kotlin.random.Random
import kotlin.time.Duration
import kotlin.time.nanoseconds

/**
 * Exponential Backoff implementation
 */
class ExponentialBackOff private constructor(builder: Builder) : BackOff {

    /** The maximum number retries. */
    val maxRetries: Int = builder.maxRetries

    /** The initial back-off time. */
    val initialInterval: Duration = builder.initialInterval

    /** The multiplier applied to the back-off time. */
    val multiplier: Double = builder.multiplier

    /** The maximum back-off time. */
    val maxInterval: Duration = builder.maxInterval

    /** The randomization factor. */
    val randomizationFactor: Double = builder.randomizationFactor

    override fun get(retries: Int): Duration {
        // A negative retry count throws IllegalArgumentException.
        require(retries >= 0)

        // This is true only when maxRetries is at least 1 and retries has reached it. A maxRetries
        // of 0 or less never stops the back-off.
        if (maxRetries in 1..retries)
            return BackOff.DEFAULT

        // This grows by a factor of multiplier per retry. With 1s initial and multiplier 2: retry 0
        // gives 1s, retry 1 2s, retry 2 4s.
        val interval = initialInterval * multiplier.pow(retries)
        // The cap applies after randomization. The default maxInterval is INFINITE, which means no
        // cap.
        return maxInterval.coerceAtMost(
                getRandomizedInterval(randomizationFactor, Random.nextDouble(), interval))
    }

    class Builder private constructor(val initialInterval: Duration) {

        /**
         * With this default, BackOff.DEFAULT is returned only after Int.MAX_VALUE retries.
         */
        var maxRetries: Int = Int.MAX_VALUE
            private set
        var maxInterval = defaultInitialInterval
        var multiplier = 2.0
            private set
        var randomizationFactor = 0.0

        /**
         * TimeUnit.convert saturates at Long.MAX_VALUE instead of overflowing.
         */
        constructor(interval: Long, unit: TimeUnit)
                : this(TimeUnit.NANOSECONDS.convert(interval, unit).nanoseconds)

        fun setMaxRetries(maxRetries: Int): Builder {
            this.maxRetries = maxRetries
            return this
        }

        /**
         * This sets the cap, not the starting interval, whatever the parameter is called.
         */
        fun setMaxInterval(initialInterval: Duration) = apply {
            maxInterval = initialInterval
        }

        fun setMultiplier(multiplier: Double) = apply {
            this.multiplier = multiplier
        }

        fun setMaxIntervalFromTime(maxInterval: Long, unit: TimeUnit): Builder {
            return setMaxInterval(TimeUnit.NANOSECONDS.convert(maxInterval, unit).nanoseconds)
        }

        fun build() = ExponentialBackOff(this)

    }

    companion object {

        /** The default value of [Builder.maxInterval]. */
        val defaultInitialInterval get() = DEFAULT_INITIAL_INTERVAL
        private val DEFAULT_INITIAL_INTERVAL = Duration.INFINITE

        private fun getRandomizedInterval(
                randomFactor: Double,
                random: Double,
                currentInterval: Duration): Duration {
            // Get a random value from the range
            // [currentInterval - delta, currentInterval + delta].
            val delta = currentInterval * randomFactor
            // Example: 10s with factor 0.5 and random 0.25 gives min 5s plus 10s × 0.25, which is
            // 7.5s. A factor of 0 returns the interval unchanged.
            val minInterval = currentInterval - delta
            return minInterval + (currentInterval + delta - minInterval) * random
        }

        /**
         * Creates a Builder
         */
        @JvmStatic
        fun newBuilder(interval: Long, unit: TimeUnit): Builder {
            return Builder(interval, unit)
        }
    }
}
