package retry

/** What a loader does after a failed load: try again or not. */
class RetryAction(
    val retry: Boolean,
)
