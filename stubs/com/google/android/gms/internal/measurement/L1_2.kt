// Stand-in for the minified measurement class `L1_2` (no served package has it): the flag store
// that K1_2 holds and whose flags (M1_2) ConsentHelper.get() reads for every type but 0.
package com.google.android.gms.internal.measurement

class L1_2 {
    private val values = java.util.concurrent.ConcurrentHashMap<Any, Boolean>()

    fun get(flag: Any, default: Boolean): Boolean = values[flag] ?: default

    fun set(flag: Any, value: Boolean) {
        values[flag] = value
    }
}
