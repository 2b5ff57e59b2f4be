/*
 * Fires each JSON POST request on a new thread, so the caller never waits for the network and gets
 * no result back. Only the log shows how a request went, with the request type and either the
 * status code or the exception.
 */
package com.lansano.otpublishers.headless.Internal.Network

import android.content.Context
import android.util.Log
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/** Sends the library's requests to its servers. */
class NetworkRequestHandler(
    val context: Context,
) {
    /**
     * Posts body as JSON to url on a background thread; requestType names the request in the log.
     * A failure is logged, never thrown.
     */
    fun post(requestType: Int, url: String, body: String) {
        thread(name = "OTNetwork") {
            try {
                val connection = URL(url).openConnection() as HttpURLConnection
                try {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8")
                    // use closes the body stream before responseCode waits for the server's
                    // answer.
                    connection.outputStream.use { it.write(body.toByteArray(Charsets.UTF_8)) }
                    // Any status, 404 or 500 included, is only logged at INFO; it raises no
                    // exception.
                    OTLogger.log("NetworkRequest", Log.INFO, "request $requestType answered ${connection.responseCode}")
                } finally {
                    // disconnect runs even when writing fails, and the exception then reaches the
                    // outer catch.
                    connection.disconnect()
                }
            } catch (e: Exception) {
                OTLogger.log("NetworkRequest", Log.ERROR, "request $requestType to $url failed: $e")
            }
        }
    }
}
