/*
 * Defines a weighted word dictionary and its factory, and scores words with it: each word is
 * normalized, split into lowercase parts, and the parts' weights are summed with the intercept
 * before passing through sigmoidFloat.
 */
package gardenor.ml

import java.util.regex.Pattern
import gardenor.utils.sigmoidFloat
import gardenor.utils.stripAccents

internal interface MLDictionary {
    val intercept: Float

    fun getWeight(word: String): Float

    interface Factory {
        fun getDictionary(kind: MLClassifier.Kind): MLDictionary
    }
}

private val camelCaseOrDashPattern = Pattern.compile("(?<!(^|[A-Z]))(?=[A-Z])|(?<!^)(?=[A-Z][a-z])|[_-]+")
private val nonLetterRegex = Regex("[^a-zA-Z_-]+")

internal fun MLDictionary.score(words: Collection<String>): Float =
	if (words.isEmpty()) {
		// An empty collection scores 0, not the sigmoid of the intercept alone.
		0f
	} else {
		// get the sum of the weights of all words
		val rawScore = words.asSequence()
			.flatMap { splitWords(it) }
			.map { this.getWeight(it) }
			.sum() + this.intercept
		sigmoidFloat(rawScore)
	}

fun normalize(s: String): String {
	val normalized = s.stripAccents()
	// Removes every character other than ASCII letters, underscore and dash, so digits and spaces
	// vanish.
	return normalized.replace(nonLetterRegex, "")
}

/**
 * Splits at camelCase boundaries and runs of underscores or dashes; for example "URLField" gives
 * "url" and "field", and "first_name" gives "first" and "name".
 */
fun splitWords(s: String): Sequence<String> {
	val normalized = normalize(s)
	return normalized.split(camelCaseOrDashPattern)
		.asSequence()
		.map(String::lowercase)
}
