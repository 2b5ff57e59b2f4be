/*
 * Holds one shared codec instance that Java callers reach as a static field.
 */
package channel

/** The codec of method calls on a channel; one shared instance. */
class MethodCodec private constructor() {
    companion object {
        @JvmField
        val INSTANCE = MethodCodec()
    }
}
