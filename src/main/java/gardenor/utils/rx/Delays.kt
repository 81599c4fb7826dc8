package gardenor.utils.rx

import io.reactivex.Completable
import io.reactivex.Single
import io.reactivex.functions.BiFunction
import java.util.concurrent.TimeUnit

// Completes only once both the timer and this completable have finished
fun Completable.temporize(value: Long, unit: TimeUnit): Completable =
    Single.timer(value, unit)
        .zipWith(toSingleDefault(0L), BiFunction { _: Long, _: Long -> 0L })
        .ignoreElement()
