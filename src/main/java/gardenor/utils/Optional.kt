/*
 * Wraps a nullable value. Because it is a data class, empty() is equal to any Optional whose value
 * is null, and isEmpty is fixed at construction.
 */
package gardenor.utils

data class Optional<M> (
        val value: M?
){
    @Suppress("UNCHECKED_CAST")
    companion object {
        fun <M> empty(): Optional<M> {
            return emptyInstance as Optional<M>
        }
        private val emptyInstance = Optional<Any>(null)
    }
    @Suppress("JoinDeclarationAndAssignment")
    private val emptyFlag: Boolean
    init {
        emptyFlag = value == null
    }
    val isEmpty: Boolean get() = emptyFlag

}
