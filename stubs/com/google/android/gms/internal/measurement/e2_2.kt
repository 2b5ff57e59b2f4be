// Stand-in for the minified measurement class `e2_2` (no served package has it): the flag store
// that d2_2 holds and whose flags (f2) ConsentHelper.get() reads for type 0.
package com.google.android.gms.internal.measurement

class e2_2 {
    private val values = java.util.concurrent.ConcurrentHashMap<Any, Boolean>()

    fun get(flag: Any, default: Boolean): Boolean = values[flag] ?: default

    fun set(flag: Any, value: Boolean) {
        values[flag] = value
    }
}
