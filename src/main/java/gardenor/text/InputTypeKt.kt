@file:JvmName("InputTypeKt")

package gardenor.text

// True for the password variations of text and number input types
fun InputType.isTextOrNumberVariant(): Boolean {
    // Date, time and phone types always return false.
    return when (this) {
        is TextInputType -> (isPassword || isVisiblePassword || isWebPassword)
        is NumberInputType -> isPassword
        else -> false
    }
}
