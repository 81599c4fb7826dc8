package gardenor.utils

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {

    /**
     * True when there is an active network that is connected or connecting. A null context counts
     * as no network.
     */
    @JvmStatic
    fun isNetworkAvailable(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnectedOrConnecting ?: false
    }

    /**
     * True only when the active network is connected.
     */
    @JvmStatic
    fun isConnected(context: Context?): Boolean {
        val manager = context?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        return manager?.activeNetworkInfo?.isConnected ?: false
    }

    @JvmStatic
    fun isNetworkConnected(context: Context?): Boolean = isConnected(context)
}
