/*
 * Wraps a raw phone input-type integer, comparing and hashing by that value alone.
 */
package gardenor.text

class PhoneInputType private constructor(override val value: Int) : InputType {

    override fun equals(other: Any?): Boolean = equalsValue(value, other)
    override fun hashCode(): Int = hashValue(value)
    override fun toString(): String = describe(value)

    companion object {

        fun of(value: Int): PhoneInputType {
            return PhoneInputType(value)
        }

        private fun equalsValue(value: Int, other: Any?): Boolean {
            return other is PhoneInputType && value == other.value
        }

        private fun hashValue(value: Int): Int {
            return value
        }

        // The value is ignored, so every instance prints as "PHONE".
        private fun describe(value: Int): String {
            return "PHONE"
        }
    }
}
