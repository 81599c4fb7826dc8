package gardenor.text

interface InputType {

    val value: Int

    /**
     * Returns the `& 0xfff000` mask that holds the flags of the input.
     */
    fun getTypeClass(): Int {
        return value and 0xfff000
    }

    /**
     * Returns the `& 0xff0` mask that indicates the variation of the input class.
     */
    fun getTypeVariation(): Int {
        return value and 0xff0
    }

    companion object {
        fun fromFlags(raw: Int): InputType {
            // The low four bits pick the input class.
            when (raw and 0xf) {
                1 -> return TextInputType.of(raw)
                2 -> return NumberInputType.of(raw)
                3 -> return PhoneInputType.of(raw)
                4 -> return DateTimeInputType.of(raw)
                // Drops the variation and flag bits
                else -> return TextInputType.of(raw and 0xfffff0.inv())
            }
        }

    }
}
