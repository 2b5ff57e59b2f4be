/*
 * Bundles what one analytics instance needs to store events, and creates the event folder as soon
 * as the storage is built.
 */
package storage

import android.content.SharedPreferences
import java.io.File
import java.util.concurrent.Executor
import java.util.logging.Logger

/**
 * The event store of one analytics instance: its preferences and the folder that holds its event
 * files, made when missing.
 */
class EventStorage(
    val instanceName: String,
    val logger: Logger,
    val preferences: SharedPreferences,
    val directory: File,
    val scope: Executor,
    val callback: StorageCallback,
) {
    init {
        // A folder that already exists is left as it is, and mkdirs also creates any missing
        // parent folders.
        directory.mkdirs()
    }
}
