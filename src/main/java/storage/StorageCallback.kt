package storage

import analytics.AnalyticsClient

/** Reports storage results back to the analytics client that owns the storage; kind tells which. */
class StorageCallback(
    val client: AnalyticsClient,
    val kind: Int,
)
