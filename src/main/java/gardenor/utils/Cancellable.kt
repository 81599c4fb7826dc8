/*
 * Abstracts cancellation; NONE is a shared instance whose cancel does nothing.
 */
package gardenor.utils

interface Cancellable {
    fun cancel()

    companion object {
        val NONE: Cancellable = object : Cancellable {
            override fun cancel() {}
        }
    }
}
