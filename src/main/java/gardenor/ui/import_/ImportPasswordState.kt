/*
 * Holds the import result as an Async, which is Uninitialized until an import starts.
 */
package gardenor.ui.import_

import com.airbnb.mvrx.Async
import com.airbnb.mvrx.MvRxState
import com.airbnb.mvrx.Uninitialized

data class ImportPasswordState(val import: Async<Unit> = Uninitialized) : MvRxState
