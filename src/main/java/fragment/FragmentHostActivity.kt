package fragment

import android.app.Activity

/** The activity that hosts the library's fragments. */
open class FragmentHostActivity : Activity()
