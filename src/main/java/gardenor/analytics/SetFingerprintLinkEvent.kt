/*
 * Event for setting a fingerprint link, attributed to the fingerprint scanner screen.
 */
package gardenor.analytics

class SetFingerprintLinkEvent : Event("SetFingerprintLink", Screen.FINGERPRINT_SCANNER)
