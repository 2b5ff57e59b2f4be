/*
 * Appends value to msg before passing it to OTLogger, so a null value appends "null".
 */
package db

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object DebugLogger {
    @JvmStatic
    fun log(msg: String, level: Int, value: String?, tag: String) {
        OTLogger.log(tag, level, msg + value)
    }
}
