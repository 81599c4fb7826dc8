/*
 * Lets an activity supply its lock policy in code; the watcher prefers it over the annotation.
 */
package gardenor.security.lockscreen

interface LockScreenView {

  val policy: LockScreenProtected.Policy

}
