/*
 * Runtime annotation on an activity class naming its lock policy. Subclasses inherit it, its
 * default is SESSION, and the watcher reads it through reflection.
 */
package gardenor.security.lockscreen

import java.lang.annotation.Inherited
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.AnnotationTarget
import kotlin.annotation.Retention
import kotlin.annotation.Target

@Inherited
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class LockScreenProtected(val policy: Policy = Policy.SESSION) {
  enum class Policy {
    NONE,
    SESSION,
    ALWAYS;
  }
}
