/*
 * A mutable holder whose untyped url and button stay null until they are set.
 */
package util

/** Collects a record's fields before the record is made; kind and flag are kept as given. */
class RecordBuilder(
    val kind: Int,
    val flag: Boolean,
) {
    var url: Any? = null
    var button: Any? = null
}
