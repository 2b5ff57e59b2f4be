/*
 * Both members are reachable from Java as statics through the JvmField and JvmStatic annotations.
 */
package tracing

/**
 * Marks the tasks that a trace would show. No tracing back end is installed, so impl is a
 * tracer that records nothing and startTask has no effect.
 */
object Tracer {
    @JvmField
    val impl: Any = Any()

    @JvmStatic
    fun startTask() {
    }
}
