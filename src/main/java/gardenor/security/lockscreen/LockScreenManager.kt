/*
 * Stores the lock flag in GlobalSettings under lockscreen.locked, reading it as locked when unset.
 * It also creates the activity watcher that reads and updates that flag.
 */
package gardenor.security.lockscreen

import android.app.Application
import gardenor.settings.GlobalSettings

class LockScreenManager(
  application: Application,
  private val settings: GlobalSettings
) {

  init {
    LockScreenActivityWatcher(application, this)
  }

  val isLocked: Boolean
    get() = settings.getBoolean("lockscreen.locked", true)

  fun setUnlocked(unlocked: Boolean) {
    setLocked(!unlocked)
  }

  fun setLocked(locked: Boolean) {
    settings.putBoolean("lockscreen.locked", locked)
  }

}
