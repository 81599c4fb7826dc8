/*
 * Passes only updates whose Optional holds a connected NetworkInfo.
 */
package gardenor.ui.login

import android.net.NetworkInfo
import io.reactivex.functions.Predicate
import gardenor.utils.Optional

internal object NetworkConnectedPredicate: Predicate<Optional<NetworkInfo>> {
    override fun test(t: Optional<NetworkInfo>): Boolean {
        return t.value?.isConnected == true
    }
}
