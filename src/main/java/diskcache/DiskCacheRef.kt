/*
 * A marker type with no members, which CachedResult holds as cacheRef.
 */
package diskcache

interface DiskCacheRef
