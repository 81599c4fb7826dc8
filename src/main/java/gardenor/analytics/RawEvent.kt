/*
 * Internal event that takes its screen as a plain nullable string.
 */
package gardenor.analytics

internal class RawEvent(
        name: String,
        screen: String?,
        status: Event.Status,
        vararg parameters: Pair<String, String>
) : Event(name, screen, status, *parameters)
