/*
 * Builds the EventStorage that holds one analytics client's events.
 */
package providers

import analytics.AnalyticsClient
import storage.EventStorage

interface EventStorageFactory {
    fun createStorage(amplitude: AnalyticsClient): EventStorage
}
