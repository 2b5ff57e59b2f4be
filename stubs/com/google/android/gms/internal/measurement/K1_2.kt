// Stand-in for the minified measurement class `K1_2` (no served package has it): `K1_2.e` is the
// shared instance, and `e.d.d` its flag store (L1_2).
package com.google.android.gms.internal.measurement

class K1_2 private constructor() {
    @JvmField
    val d = Holder(L1_2())

    class Holder<T>(@JvmField val d: T)

    companion object {
        @JvmField
        val e = K1_2()
    }
}
