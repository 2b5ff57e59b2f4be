// Stand-in for the minified measurement class `f2` (no served package has it): a Boolean flag read
// from the shared store d2_2.e.d.d, false until set there. `f2.a` is the flag ConsentHelper reads.
package com.google.android.gms.internal.measurement

class f2 private constructor(private val default: Boolean) {
    fun get(): Any = d2_2.e.d.d.get(this, default)

    companion object {
        @JvmField
        val a = f2(false)
    }
}
