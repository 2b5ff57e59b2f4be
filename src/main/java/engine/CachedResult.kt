package engine

import diskcache.DiskCacheRef
import work.WorkModel

/**
 * A result kept in the disk cache, with the work that produced it.
 */
class CachedResult(val cacheRef: DiskCacheRef, val work: WorkModel)
