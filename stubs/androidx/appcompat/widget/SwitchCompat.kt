// Stand-in for appcompat's SwitchCompat, which no served package here provides beside the other
// appcompat stand-ins: the framework Switch under the name the screens use.
package androidx.appcompat.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.Switch

/**
 * Unlike appcompat's, extends the framework Switch, not CompoundButton.
 */
open class SwitchCompat @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : Switch(context, attrs)
