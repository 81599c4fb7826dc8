/*
 * Event with an empty name; only the class itself can call its protected constructor.
 */
package gardenor.analytics

class UpdateAccountEvent protected constructor() : Event("")
