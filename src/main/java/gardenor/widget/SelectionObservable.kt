/*
 * Sends selection events to the registered observers, last to first, so an observer can unregister
 * itself during its callback without any other observer being skipped.
 */
package gardenor.widget

import android.database.Observable

class SelectionObservable : Observable<gardenor.widget.SelectionAdapter.SelectionObserver>() {

  fun notifyAllCleared() {
    for (i in mObservers.size - 1 downTo 0) {
      mObservers[i].onAllCleared()
    }
  }

  fun notifySelectionChanged(position: Int, selected: Boolean) {
    for (i in mObservers.size - 1 downTo 0) {
      mObservers[i].onSelectionChanged(position, selected)
    }
  }
}
