package gardenor.utils

// calls initializer only the first call
// to reset the value set it to null
fun <T> resettable(initializer: () -> T) = ResettableLazy(initializer)
