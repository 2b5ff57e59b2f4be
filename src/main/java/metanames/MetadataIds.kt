/*
 * MARKER is a single shared ClassIdentifier, which Java sees as a static field.
 */
package metanames

import names.ClassIdentifier

object MetadataIds {
    /**
     * The marker annotation that flags a class.
     */
    @JvmField
    val MARKER = ClassIdentifier("metanames/Marker")
}
