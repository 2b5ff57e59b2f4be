/*
 * Appends the boolean as "true" or "false" directly after msg with no separator, and passes tag
 * first to OTLogger.
 */
package logging

import com.lansano.otpublishers.headless.Internal.Log.OTLogger

object LogHelper {
    /** Logs the message followed by the value, e.g. "isConnected = true". */
    @JvmStatic
    fun log(level: Int, msg: String, tag: String, value: Boolean) {
        OTLogger.log(tag, level, msg + value)
    }
}
