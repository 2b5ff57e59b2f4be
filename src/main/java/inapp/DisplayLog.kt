/*
 * Writes debug-level messages to Logcat under the "InAppDisplay" tag.
 */
package inapp

import android.util.Log

object DisplayLog {
    @JvmStatic
    fun log(message: String) {
        Log.d("InAppDisplay", message)
    }
}
