/*
 * Marker type for work; the tests pair one with a cache reference in a CachedResult.
 */
package work

interface WorkModel
