package gardenor.analytics

abstract class Event protected constructor(
        /** Event name */
        val eventName: String,

        /** Screen name */
        val screenName: String?,

        /** Event status */
        val status: Status,

        /** Additional parameters */
        vararg val parameters: Pair<String, String>
) {
    /**
     * Stores the screen's value, or null without a screen. By default the status is success and
     * there are no parameters.
     */
    protected constructor(eventName: String, screen: Screen? = null, status: Status = Status.SUCCESS, vararg parameters: Pair<String, String>)
        : this(eventName, screen?.value, status, *parameters)

    /**
     * Contains event status.
     *
     * If event completed successfully, then it is considered a "success", otherwise it is a "failure".
     *
     * An optional error message may be attached to the status to report the failure cause
     */
    class Status private constructor(val isSuccess: Boolean, val error: String? = null) {
        companion object {

            /** Successful status object */
            @JvmField
            val SUCCESS = Status(true)

            /** Failed status object */
            @JvmField
            val FAILURE = Status(false)

            /**
             * Creates a failed status object from the exception cause
             *
             * @param e The exception cause
             */
            @JvmStatic
            fun fromThrowable(e: Throwable): Status {
                // Example: IOException("timeout") gives "IOException: timeout". A null message
                // gives "IOException: null".
                return Status.fromMessage(e.javaClass.simpleName + ": " + e.message)
            }

            @JvmStatic
            fun fromMessage(errorMessage: String?): Status {
                // A null message returns the shared FAILURE instance with no error text.
                return if (errorMessage == null) Status.FAILURE else Status(false, errorMessage)
            }
        }
    }
}
