package gardenor.ui.common

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.os.Build

@SuppressLint("ObsoleteSdkInt")
internal fun Context.wrapContext(): Context {

    // On API 21 - 22 the WebView is created from a context with a fresh Configuration.
    var context: Context = this
    if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT &&
        Build.VERSION_CODES.LOLLIPOP_MR1 >= Build.VERSION.SDK_INT
    ) {
        // This is a blank Configuration, not a copy of the receiver's.
        val configuration = Configuration()
        context = context.createConfigurationContext(configuration)
    }
    return context
}
