/*
 * Ties an analytics client's configuration to the executor that runs its storage work. Unless one
 * is passed, each client gets its own single-thread executor, which runs tasks one at a time in
 * the order they were submitted.
 */
package analytics

import android.content.Context
import java.io.File
import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.logging.Logger

/**
 * An analytics client instance: its configuration, and the scope (an executor) its storage runs
 * work on.
 */
class AnalyticsClient(
    val configuration: Configuration,
    val scope: Executor = Executors.newSingleThreadExecutor(),
) {
    fun interface LoggerProvider {
        fun getLogger(client: AnalyticsClient): Logger
    }

    /**
     * The default logger takes its name from the instance, so instance "main" gets the logger
     * "analytics.main".
     */
    class Configuration(
        val instanceName: String,
        val context: Context,
        val loggerProvider: LoggerProvider = LoggerProvider { Logger.getLogger("analytics." + it.configuration.instanceName) },
    ) {
        /** The app-private folder that holds this client's files. */
        fun getStorageDirectory(): File = context.getDir("analytics", Context.MODE_PRIVATE)
    }
}
