package gardenor.utils

import java.util.HashSet

/**
 * Cancellables added after cancel() are dropped without being cancelled. cancel() does its work
 * only once.
 */
class CompositeCancellable : Cancellable {
    private val cancellables = HashSet<Cancellable>()
    @Volatile
    private var disposed = false

    override fun cancel() = runIfActive {
        // This is set first, so a child that calls add or remove during the loop is ignored. That
        // keeps the set from changing mid-iteration.
        disposed = true
        cancellables.forEach(Cancellable::cancel)
        cancellables.clear()
    }

    fun isDisposed() = disposed

    operator fun plusAssign(cancellable: Cancellable) = addCancellable(cancellable)

    fun addCancellable(cancellable: Cancellable) = runIfActive {
        cancellables.add(cancellable)
    }

    // Removes the cancellable and cancels it if it was held
    fun remove(cancellable: Cancellable) = runIfActive {
        if (cancellables.remove(cancellable)) cancellable.cancel()
    }

    // Removes the cancellable without cancelling it
    fun delete(cancellable: Cancellable) = runIfActive {
        cancellables.remove(cancellable)
    }

    // Checked again under the lock, since cancel() may have run in between
    private fun runIfActive(functionBlock: () -> Unit) {
        if (!disposed) {
            synchronized(cancellables) {
                if (!disposed) {
                    functionBlock()
                }
            }
        }
    }
}
