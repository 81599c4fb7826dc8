/*
 * Turns connectivity broadcasts into an RxJava stream. Each subscription registers its own
 * receiver for CONNECTIVITY_ACTION and emits the active network info, wrapped in Optional, on
 * every broadcast. When there is no active network, an empty-valued Optional is emitted instead of
 * null. Disposing the subscription unregisters that receiver.
 */
package gardenor.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkInfo
import androidx.annotation.RequiresPermission
import io.reactivex.Observable
import io.reactivex.ObservableEmitter

object NetworkObservable {

    @JvmStatic
    @RequiresPermission
    fun observeNetworkInfo(
        context: Context,
        emitCurrent: Boolean
    ): Observable<Optional<NetworkInfo>> {
        return Observable.create { emitter: ObservableEmitter<Optional<NetworkInfo>> ->
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val intentFilter = IntentFilter().also {
                it.addAction(ConnectivityManager.CONNECTIVITY_ACTION)
            }
            val receiver = object : BroadcastReceiver(){
                @RequiresPermission
                override fun onReceive(context: Context, intent: Intent) {
                    emitter.onNext(Optional(manager.activeNetworkInfo))
                }
            }
            // The cancel action is set before registering, so a subscription disposed at any later
            // point still unregisters its receiver.
            emitter.setCancellable {
                context.unregisterReceiver(receiver)
            }
            context.registerReceiver(receiver, intentFilter)
            // When emitCurrent is true, subscribers get the current state at once instead of
            // waiting for the next broadcast.
            if (emitCurrent) emitter.onNext(Optional(manager.activeNetworkInfo))
        }
    }


}
