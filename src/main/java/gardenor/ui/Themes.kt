/*
 * Runtime class annotation holding dark and light values, inherited by subclasses of annotated
 * classes.
 */
package gardenor.ui

import java.lang.annotation.Inherited

@Inherited
@Target(AnnotationTarget.CLASS)
@Retention(AnnotationRetention.RUNTIME)
annotation class Themes(val dark: Int, val light: Int)
