/*
 * Lets an Rx Disposable join a CompositeCancellable through its asCancellable wrapper.
 */
@file:JvmName("CancellableKt")

package gardenor.utils

import io.reactivex.disposables.Disposable
import gardenor.utils.rx.asCancellable

fun CompositeCancellable.addDisposable(disposable: Disposable) =
    plusAssign(disposable.asCancellable())
