// Stand-in for the minified measurement class `M1_2` (no served package has it): a Boolean flag read
// from the shared store K1_2.e.d.d, false until set there. `M1_2.b` is the flag ConsentHelper reads.
package com.google.android.gms.internal.measurement

class M1_2 private constructor(private val default: Boolean) {
    fun get(): Any = K1_2.e.d.d.get(this, default)

    companion object {
        @JvmField
        val b = M1_2(false)
    }
}
