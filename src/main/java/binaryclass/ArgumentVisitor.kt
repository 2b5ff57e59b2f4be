/*
 * Declares an empty marker type for annotation argument visitors.
 */
package binaryclass

interface ArgumentVisitor
