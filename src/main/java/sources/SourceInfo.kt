/*
 * Marker type with no members; the tests pass an empty object of it to loadAnnotation.
 */
package sources

interface SourceInfo
