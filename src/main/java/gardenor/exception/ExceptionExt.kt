package gardenor.exception

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

// True when this throwable or any of its causes is a network failure
internal fun Throwable?.hasNetworkCause(): Boolean {
    if (this == null) {
        return false
    }
    // Recurses through cause; the null check above ends the walk at the root.
    return this is SocketException || this is SocketTimeoutException || this is UnknownHostException || this.cause.hasNetworkCause()
}

fun Throwable?.hasNonNetworkCause(): Boolean = !hasNetworkCause()
