/*
 * Helpers that read a ViewModelContext's host. The start arguments come from the activity's intent
 * extras or from the fragment's arguments, and the context is the activity itself or the attached
 * fragment's context.
 */
package gardenor.ui

import android.content.Context
import android.os.Bundle
import com.airbnb.mvrx.ActivityViewModelContext
import com.airbnb.mvrx.FragmentViewModelContext
import com.airbnb.mvrx.ViewModelContext

internal fun ViewModelContext.getInitialArgs(): Bundle? = when (this) {
    is ActivityViewModelContext -> activity.intent?.extras
    is FragmentViewModelContext -> fragment.arguments
}

internal val ViewModelContext.hostContext: Context
    get() = when (this) {
        is ActivityViewModelContext -> activity
        is FragmentViewModelContext -> fragment.requireContext()
    }
