package failure

/** A failure handed to a FailureHandler, which may throw it. */
class Failure(
    message: String?,
) : Exception(message)
