@file:JvmName("InputTypeKt")

package gardenor.text

// True for the password variations of text and number input types
fun InputType.isTextOrNumberVariant(): Boolean {
    // Date, time and phone types always return false.
    return when (this) {
        is TextInputType -> (TextInputType.isPassword(value) || TextInputType.isVisiblePassword(value) || TextInputType.isWebPassword(value))
        is NumberInputType -> isPassword
        else -> false
    }
}
