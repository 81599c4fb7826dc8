/*
 * Event for sending feedback, always attributed to the contact form.
 */
package gardenor.analytics

class SendFeedbackEvent : Event("SendFeedback", Screen.CONTACT_FORM)
