/*
 * Declares the lookup that picks, for each annotation class and source, a visitor for its
 * arguments.
 */
package binaryclass

import names.ClassIdentifier
import sources.SourceInfo

interface AnnotationLookup {
    /**
     * Returns the visitor for the annotation's arguments, or null to skip them.
     */
    fun loadAnnotation(classId: ClassIdentifier, source: SourceInfo): ArgumentVisitor?
}
