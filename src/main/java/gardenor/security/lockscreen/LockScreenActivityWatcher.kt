/*
 * Watches every activity's lifecycle to decide when the lock screen is shown. It counts started
 * activities. When the count drops to zero it waits out a debounce delay, then resets the lock
 * flag from the master key mode and clears the decoder cache. Each start cancels that pending
 * work. If the activity's policy calls for locking, the session is authenticated and the key store
 * is valid, the start launches LockScreenActivity on top.
 */
package gardenor.security.lockscreen

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import androidx.annotation.VisibleForTesting
import java.util.concurrent.TimeUnit
import kotlin.time.Duration
import kotlin.time.seconds
import org.koin.core.qualifier.TypeQualifier
import gardenor.api.Session
import gardenor.api.model.keystore.KeyStore
import gardenor.di.android.scopeOf
import gardenor.settings.UserSettings
import gardenor.ui.lockscreen.LockScreenActivity
import gardenor.utils.Debouncer
import gardenor.utils.Provider
import gardenor.utils.SimpleActivityLifecycleCallbacks

@VisibleForTesting
class LockScreenActivityWatcher(
  application: Application,
  private val lockScreenManager: LockScreenManager,
  duration: Duration = 1.seconds
) : SimpleActivityLifecycleCallbacks() {

  /**
   * A brief drop to zero started activities is ignored if a start follows within this window
   * (default one second).
   */
  private val debouncer = Debouncer(duration.toLongMilliseconds(), TimeUnit.MILLISECONDS)
  /**
   * Number of activities between onStart and onStop; zero means none is started.
   */
  private var activityCount: Int = 0

  init {
    // Registration happens in init, so constructing the watcher is enough to receive callbacks;
    // LockScreenManager does this in its own init.
    application.registerActivityLifecycleCallbacks(this)
  }

  private fun isSessionActive(activity: Activity): Boolean {
    return activity
      .scopeOf()
      .get<Session>()
      .isAuthenticated
  }

  private fun loadMasterKeyMode(activity: Activity): UserSettings.MasterKeyMode {
    return activity
      .scopeOf()
      .get<Provider<UserSettings.MasterKeyMode>>(TypeQualifier(UserSettings.MasterKeyMode::class))
      .get()
  }

  private fun loadKeyStore(activity: Activity): KeyStore? {
    return activity
      .scopeOf()
      .get<Provider<KeyStore?>>(TypeQualifier(KeyStore::class))
      .get()
  }

  private fun Activity.getActivneName() = this::class.java.simpleName

  override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    "created ${activity.getActivneName()} (${activityCount})"
    // With no activity started yet, the lock flag is set from the master key mode before
    // onActivityStarted reads it.
    if (activityCount == 0) {
      val masterKeyMode = loadMasterKeyMode(activity)
      lockScreenManager.setLocked(masterKeyMode.requiresLockScreen)
    }
  }

  override fun onActivityStarted(activity: Activity) {
    activityCount++
    debouncer.cancelPending()
    "start ${activity.getActivneName()} (${activityCount})"
    // An activity implementing LockScreenView chooses its policy in code. Otherwise the inherited
    // LockScreenProtected annotation applies, and an unannotated activity gets NONE.
    val policy: LockScreenProtected.Policy = activity.let {
      when (it) {
        is LockScreenView -> it.policy
        else -> it::class.java.getAnnotation(LockScreenProtected::class.java)?.policy
          ?: LockScreenProtected.Policy.NONE
      }
    }
    val shouldLock = when (policy) {
      LockScreenProtected.Policy.ALWAYS -> true
      // SESSION follows the manager's stored flag, while ALWAYS locks on every start, even right
      // after an unlock.
      LockScreenProtected.Policy.SESSION -> lockScreenManager.isLocked
      LockScreenProtected.Policy.NONE -> false
    }
    if (shouldLock && isSessionActive(activity)) {
      val keyStore = loadKeyStore(activity)
      // A null or invalid key store skips the lock screen.
      if (keyStore?.isValid == true) {
        activity.startActivity(Intent(activity, LockScreenActivity::class.java))
        // Zero animation resources make the lock screen appear without a transition.
        activity.overridePendingTransition(0, 0)
      }
    }
  }

  override fun onActivityResumed(activity: Activity) {
    "  resume ${activity.getActivneName()}"
  }

  override fun onActivityPaused(activity: Activity) {
    "  pause ${activity.getActivneName()}"
  }

  override fun onActivityStopped(activity: Activity) {
    // The old value is compared before the decrement, so a stop with no matching start fails this
    // check.
    check(activityCount-- > 0)
    "stop ${activity.getActivneName()} (${activityCount})"
    if (activityCount == 0) {
      // This runs only if no activity starts within the debounce window, because onActivityStarted
      // cancels it. It uses the stopped activity to reach the scope.
      debouncer.debounce {
        val masterKeyMode = loadMasterKeyMode(activity)
        lockScreenManager.setLocked(masterKeyMode.requiresLockScreen)
        // Drops any decoder the cache holds.
        activity.scopeOf().get<MessageDecoderCache>().clear()
      }
    }
  }

}
