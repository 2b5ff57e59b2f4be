/*
 * Reports how a load ended. On failure, the returned RetryAction decides whether the load runs
 * again, and RetryPolicy.NO_RETRY stops it.
 */
package loader

import java.io.IOException
import retry.RetryAction

interface LoadCallback {
    fun onLoadFinished(loadable: Loadable, timeMs: Long, durationMs: Long)

    fun onLoadFailed(loadable: Loadable, timeMs: Long, durationMs: Long, error: IOException, errorCount: Int): RetryAction

    fun onLoadStopped(loadable: Loadable, timeMs: Long, durationMs: Long, released: Boolean)
}
