/*
 * Wraps an integer of input-type bits and answers which text variation or flag it carries. Each
 * isX check reads the variation through getVariation and compares it by equality with one private
 * constant, so at most one variation can match a given value; multiline instead tests a bit in the
 * getFlags result. toString(Int) joins the names of every check that holds, and equals, hashCode
 * and toString of an instance all delegate to the static forms keyed on the raw flags.
 */
package gardenor.text

import gardenor.utils.containsFlags

/**
 * Instances come only from of(), since the constructor is private; the wrapped flags are never
 * changed after construction.
 */
class TextInputType private constructor(private val flags: Int) : InputType {

    override val value get() = flags

    companion object {
        @JvmStatic
        fun of(flags: Int): TextInputType {
            // Builds a new wrapper on each call, with no caching or validation of the bits.
            return TextInputType(flags)
        }

        @JvmStatic
        fun flagsEqual(flags: Int, value: Any?): Boolean {
            // Only another TextInputType with identical flags compares equal; null and any other
            // type give false instead of throwing.
            return (value as? TextInputType)?.let { flags == it.flags } == true
        }

        private const val TYPE_TEXT_VARIATION_NORMAL              = 0x0000

        private const val TYPE_TEXT_VARIATION_URI                 = 0x0010

        private const val TYPE_TEXT_VARIATION_EMAIL_ADDRESS       = 0x0020

        private const val TYPE_TEXT_VARIATION_EMAIL_SUBJECT       = 0x0030

        private const val TYPE_TEXT_VARIATION_SHORT_MESSAGE       = 0x0040

        private const val TYPE_TEXT_VARIATION_LONG_MESSAGE        = 0x0050

        private const val TYPE_TEXT_VARIATION_PERSON_NAME         = 0x0060

        private const val TYPE_TEXT_VARIATION_POSTAL_ADDRESS      = 0x0070

        private const val TYPE_TEXT_VARIATION_PASSWORD            = 0x0080

        private const val TYPE_TEXT_VARIATION_VISIBLE_PASSWORD    = 0x0090

        private const val TYPE_TEXT_VARIATION_WEB_EDIT_TEXT       = 0x00a0

        private const val TYPE_TEXT_VARIATION_FILTER              = 0x00b0

        private const val TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS   = 0x00d0

        private const val TYPE_TEXT_VARIATION_WEB_PASSWORD        = 0x00e0

        private const val TYPE_TEXT_FLAG_MULTI_LINE               = 0x20000

        // Lists the names of all matching variations and flags, e.g. "TEXT (email,multiline)"
        @JvmStatic
        fun toString(value: Int): String {
            // Variation checks use equality, so at most one variation name appears, optionally
            // followed by multiline; a value matching nothing yields "TEXT ()".
            val options = listOf(
                "normal" to isNormal(value),
                "uri" to isUri(value),
                "email" to isEmail(value),
                "web email" to isWebEmail(value),
                "password" to isPassword(value),
                "visible password" to isVisiblePassword(value),
                "web password" to isWebPassword(value),
                "email subject" to isEmailSubject(value),
                "filter" to isFilter(value),
                "long message" to isLongMessage(value),
                "short message" to isShortMessage(value),
                "person name" to isPersonName(value),
                "postal address" to isPostalAddress(value),
                "web edit text" to isWebEditText(value),
                "multiline" to isMultiline(value)
            )
                .filter { it.second }
                .joinToString(separator = ",", prefix = "(", postfix = ")") { it.first }
            // For example, a variation of 0x0020 whose class bits contain 0x20000 gives "TEXT
            // (email,multiline)".
            return "TEXT $options"
        }

        @JvmStatic
        fun hashCode(flags: Int): Int = flags

        @JvmStatic
        fun getFlags(flags: Int) = of(flags).getTypeClass()

        @JvmStatic
        fun getVariation(flags: Int) = of(flags).getTypeVariation()


        @JvmStatic
        fun isEmail(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_EMAIL_ADDRESS

        @JvmStatic
        fun isEmailSubject(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_EMAIL_SUBJECT

        @JvmStatic
        fun isFilter(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_FILTER

        @JvmStatic
        fun isLongMessage(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_LONG_MESSAGE

        /**
         * Tests the multiline bit on the getFlags result, not on the raw flags passed in.
         */
        @JvmStatic
        fun isMultiline(flags: Int) = getFlags(flags).containsFlags(TYPE_TEXT_FLAG_MULTI_LINE)

        @JvmStatic
        fun isNormal(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_NORMAL

        @JvmStatic
        fun isPassword(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_PASSWORD

        @JvmStatic
        fun isPersonName(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_PERSON_NAME

        @JvmStatic
        fun isPostalAddress(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_POSTAL_ADDRESS

        @JvmStatic
        fun isShortMessage(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_SHORT_MESSAGE

        @JvmStatic
        fun isUri(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_URI

        @JvmStatic
        fun isVisiblePassword(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_VISIBLE_PASSWORD

        @JvmStatic
        fun isWebEditText(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_WEB_EDIT_TEXT

        @JvmStatic
        fun isWebEmail(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS

        @JvmStatic
        fun isWebPassword(flags: Int) = getVariation(flags) == TYPE_TEXT_VARIATION_WEB_PASSWORD
    }

    /**
     * Kept in sync with hashCode(flags) so instances behave correctly as keys in hash-based
     * collections.
     */
    override fun equals(other: Any?) = flagsEqual(flags, other)

    override fun hashCode() = hashCode(flags)

    override fun toString() = toString(flags)
}
