/*
 * Routes library messages to logcat through Log.println, which takes a numeric priority such as
 * Log.ERROR.
 */
package com.lansano.otpublishers.headless.Internal.Log

import android.util.Log

/**
 * The library's log: every message goes to logcat under its tag and priority.
 */
object OTLogger {
    @JvmStatic
    fun log(tag: String, level: Int, msg: String) {
        Log.println(level, tag, msg)
    }
}
