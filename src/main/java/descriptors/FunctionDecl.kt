/*
 * A marker with no members, which implementers use only to tag themselves as function
 * declarations.
 */
package descriptors

interface FunctionDecl
