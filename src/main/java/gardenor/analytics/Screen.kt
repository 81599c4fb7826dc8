/*
 * Lists the screens that analytics events can name. Each constant holds a readable label in value,
 * which is separate from the constant's name.
 */
package gardenor.analytics

enum class Screen(val value: String) {
    WELCOME_SCREENS("Welcome screens"),
    SETUP("Set up"),
    SMARTFIELD_ICON_SETUP("Smartfield Icon Setup screen"),
    ACCESSIBILITY_SETUP("Accessibility Setup screen"),
    PASSWORD_MANAGER("Password Manager"),
    DATA_MANAGER("Data Manager"),
    TRACKER_MANAGER("Tracker Manager"),
    ALIAS_MANAGER("Alias Manager"),
    DASHBOARD("Dashboard"),
    GETTING_STARTED("Getting Started"),
    SETTINGS("Settings"),
    SMARTFIELD_ICON("Smartfield Icon"),
    CUSTOMIZE_PASSWORD("Customize Password"),
    VIDEO_GALLERY("Video Gallery"),
    IN_APP_HELP("In App Help"),
    CONFIRMATIONS("Confirmations"),
    ERROR_NOTIFICATION("Error notifications"),
    CONTACT_FORM("Contact form"),
    ABOUT_US("About Us"),
    /**
     * A label need not match its constant's name, as this one shows. Renaming a constant leaves
     * its label unchanged, and changing a label leaves the name unchanged.
     */
    FINGERPRINT_PREFERENCE("Fingerprint Pref"),
    FINGERPRINT_PROMPT("Fingerprint prompt"),
    FINGERPRINT_SCANNER("Fingerprint scanner"),
    RATE_US("Rate us"),
    MASTER_KEY_PROMPT("Master Key Prompt"),
    CREATE_MASTER_KEY("Create Master Key"),
    START_SCREEN("Start screen"),
    SYSTEM_NOTIFICATION("Android notification system"),
}
