/*
 * NO_RETRY is a single shared instance that LoadCallback.onLoadFailed can return.
 */
package loader

import retry.RetryAction

object RetryPolicy {
    /** Give up: the failed load is not tried again. */
    @JvmField
    val NO_RETRY = RetryAction(retry = false)
}
