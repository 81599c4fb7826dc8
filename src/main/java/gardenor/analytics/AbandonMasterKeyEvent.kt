/*
 * Event for abandoning the master key prompt, always reported as success.
 */
package gardenor.analytics

class AbandonMasterKeyEvent(): Event("AbandonMasterKey", Screen.MASTER_KEY_PROMPT)
