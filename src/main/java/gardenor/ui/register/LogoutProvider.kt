/*
 * Lets a fragment ask its host activity to log the user out.
 */
package gardenor.ui.register

interface LogoutProvider {
	fun logout()
}
