/*
 * Holds two untyped, nullable values side by side, read-only.
 */
package holders

class ValuePair(val primary: Any?, val secondary: Any?)
