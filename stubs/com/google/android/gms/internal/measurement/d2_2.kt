// Stand-in for the minified measurement class `d2_2` (no served package has it): `d2_2.e` is the
// shared instance, and `e.d.d` its flag store (e2_2).
package com.google.android.gms.internal.measurement

class d2_2 private constructor() {
    @JvmField
    val d = Holder(e2_2())

    class Holder<T>(@JvmField val d: T)

    companion object {
        @JvmField
        val e = d2_2()
    }
}
