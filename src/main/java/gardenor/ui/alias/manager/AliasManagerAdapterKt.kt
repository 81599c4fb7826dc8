package gardenor.ui.alias.manager

import android.content.Context
import gardenor.R
import gardenor.utils.getThemeColor

/**
 * Green only when unblocked with no blocked senders, red only when blocked and every sender
 * blocked, otherwise orange. A blocked alias with no senders is red (0 == 0).
 */
fun AliasManagerModel.color(context: Context): Int {
	// unblocked
	// ==> green
	// partially blocked
	// ==> orange
	// fully blocked
	// ==> red
	val resId =
			if (!isBlocked && blockedCount == 0)
				// unblocked
				R.attr.colorGreenMain
			else if (isBlocked && blockedCount == senders.size)
				// fully blocked
				R.attr.colorRedMain
			else
				// partially blocked
				R.attr.colorOrangeMain
	return context.getThemeColor(resId)
}
