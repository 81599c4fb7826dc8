/*
 * Declares an empty marker interface with no members.
 */
package gardenor.ui

interface BaseDisplayListener
