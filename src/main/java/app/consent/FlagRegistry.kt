package app.consent

import com.google.android.gms.internal.measurement.M1_2
import com.google.android.gms.internal.measurement.f2

/** The flags ConsentHelper.get() reads: f2.a for type 0, M1_2.b for the others. */
object FlagRegistry {
    @JvmField
    val flags: List<Any> = listOf(f2.a, M1_2.b)
}
