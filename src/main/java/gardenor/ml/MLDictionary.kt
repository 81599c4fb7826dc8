package gardenor.ml

internal interface MLDictionary {
    val intercept: Float

    /**
     * Weight a word adds toward this dictionary's kind.
     */
    fun getWeight(word: String): Float

    interface Factory {
        fun getDictionary(kind: MLClassifier.Kind): MLDictionary
    }
}
