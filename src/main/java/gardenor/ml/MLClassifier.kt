/*
 * Scores a word collection against one or more kinds, each through its dictionary from the
 * factory, and returns the results sorted from highest score to lowest.
 */
package gardenor.ml

internal class MLClassifier(private val factory: MLDictionary.Factory) {
    enum class Kind {
        USERNAME,
        PASSWORD,
        PHONE,
        EMAIL,
        SEARCH,
        SIGNIN,
        SIGNUP,
    }

    data class Result(val kind: Kind, val score: Float)

    /**
     * The separate first parameter ensures at least one kind is scored.
     */
    fun classify(words: Collection<String>, kind: Kind, vararg kinds: Kind) = sequence {
        yield(kind)
        kinds.forEach { yield(it) }
    }.map { Result(it, factory.getDictionary(it).score(words)) }.sortedByDescending(Result::score).toList()
}
