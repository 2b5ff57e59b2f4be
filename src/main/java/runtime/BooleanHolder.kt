/*
 * A mutable boolean box, false at first, that a callback sets for its caller to read.
 */
package runtime

class BooleanHolder(var value: Boolean = false)
