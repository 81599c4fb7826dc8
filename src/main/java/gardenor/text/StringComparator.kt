package gardenor.text

class StringComparator(
        private val ascending: Boolean,
        private val ignoreCase: Boolean,
        private val normalizer: ((String) -> String)? = getNormalizer()
) : Comparator<String> {

    override fun compare(s1: String, s2: String): Int {
        val value1 = normalizer?.invoke(s1) ?: s1
        val value2 = normalizer?.invoke(s2) ?: s2

        // Descending order is made by swapping the operands rather than negating the result.
        val ordered = if (ascending) value1 to value2 else value2 to value1

        return if (ignoreCase) {
            String.CASE_INSENSITIVE_ORDER.compare(ordered.first, ordered.second)
        } else {
            ordered.first.compareTo(ordered.second)
        }
    }
}
