/*
 * Carries out one of several actions chosen by an integer label, casting the three constructor
 * arguments to types that depend on that label. Label 0 splits a JSON array of events into two
 * temporary files and deletes the original file. Label 1 fetches banner, preferences or vendor
 * data over HTTP and returns a JSONObject keyed by the request kind. Label 2 forwards a pending
 * request to a handler. Label 3 and every other label write a String or a Long into mutable
 * preferences. A caller that passes types that do not match the label gets a ClassCastException
 * from the casts.
 */
package app.consent.task

import consent.ConsentContext

import okhttp3.OkHttpClient

import requests.PendingRequest

import targets.RequestTarget

import callbacks.TargetCallback

import handlers.RequestHandler

import android.content.SharedPreferences

import androidx.datastore.preferences.core.MutablePreferences
import androidx.datastore.preferences.core.Preferences

import com.google.firebase.messaging.v_2
import com.lansano.otpublishers.headless.Internal.Log.OTLogger

import java.io.IOException

import profile.ProfileUtils

import org.json.JSONArray
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

import metrics.LogHelper

/**
 * The meaning and type of key, subject and payload change with label, so each branch of invoke
 * decides how they are read.
 */
class ConsentDataTask(
    private val label: Int,
    private val key: Any?,
    private var subject: Any?,
    private val payload: Any?
) {
    @Suppress("UNCHECKED_CAST")
    operator fun invoke(): Any? = when (label) {
        0 -> {
            val owner = subject as ConsentSession
            val path = key as String
            val values = payload as JSONArray
            val writer = owner.sink.writer
            val root = writer.dir
            val sample = java.io.File(path)
            // When no file exists at path, nothing is written and the values are dropped.
            if (sample.exists()) {
                // Splits the stored events into two temporary files
                val base = sample.name
                // Both halves go into the writer's directory, which need not be the directory of
                // path; only the file name of path is reused.
                val p1 = java.io.File(root, "$base-1.tmp")
                val p2 = java.io.File(root, "$base-2.tmp")
                // Example: 5 events give mid 2, so indices 0 and 1 go to the first list and 2 to 4
                // go to the second; a single event gives mid 0 and leaves the first list empty.
                val mid = values.length() / 2
                val a = mutableListOf<JSONObject>()
                val b = mutableListOf<JSONObject>()
                for (i in 0 until values.length()) {
                    val value = values.getJSONObject(i)
                    if (i < mid) a.add(value) else b.add(value)
                }
                writer.writeEvents(a, p1, true)
                writer.writeEvents(b, p2, true)
                // Deletion runs only after both writes, so an exception thrown by either write
                // leaves the original file in place.
                writer.deleteFile(path)
            }
            Unit
        }

        1 -> {
            val request = key as String
            val mode = subject as String
            val context = payload as ConsentContext
            val kotlinContext = context.context
            val out = JSONObject()
            // The request name is matched without regard to case; any name other than BANNER or PC
            // falls to the vendor branch and is stored under VL.
            if (request.equals("BANNER", ignoreCase = true)) {
                val url = environmentUrl("https://mobile-data.onetrust.io/cfw/cmp/v1/banner", mode)
                val requestHandler = com.lansano.otpublishers.headless.cmp.api.c_2(kotlinContext)
                val builder = Retrofit.Builder().baseUrl("https://mobile-data.onetrust.io/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(com.lansano.otpublishers.headless.cmp.api.b_2(requestHandler, 1))
                val call: Call<String>? = builder.client(clientBuilder.build()).build()
                    .create(com.lansano.otpublishers.headless.cmp.api.d_2::class.java).a(url)
                // Stays empty when execute throws IOException, so that failure yields an empty
                // string instead of error; the same holds in the other two branches.
                var value = ""
                try {
                    val response = call?.execute()!!
                    OTLogger.c("NetworkRequestHandler", 4, url)
                    OTLogger.c("NetworkRequestHandler", 4, "Banner response code = " + response.code())
                    if (com.lansano.otpublishers.headless.cmp.api.c_2.b(response)) {
                        val text = response.body().toString()
                        value = text
                        OTLogger.c("OTCMP", 4, "Banner data fetch api success :  $response")
                        val sharedPreferences = kotlinContext.getSharedPreferences(
                            "com.lansano.otpublishers.headless.preference" + "CMP_Prefs", 0
                        )
                        var preferences: SharedPreferences = sharedPreferences
                        // With multiple profiles enabled, the preferences of the active profile id
                        // are read instead of the shared file, and a missing id is passed as an
                        // empty string.
                        if (ProfileUtils.isMultiProfileEnabled(kotlinContext)) {
                            preferences = com.lansano.otpublishers.headless.Internal.Preferences.c_2(
                                kotlinContext,
                                sharedPreferences,
                                sharedPreferences.getString("OT_ACTIVE_PROFILE_ID", "")
                            )
                        }
                        val consentStatus = preferences.getString("OT_CMP_CONSENT_STATUS_MAP", null)
                        val liStatus = preferences.getString("OT_CMP_LI_STATUS_MAP", null)
                        // Stored status maps are parsed; a malformed map throws here
                        if (!consentStatus.isNullOrEmpty()) {
                            JSONObject(consentStatus)
                        }
                        if (!liStatus.isNullOrEmpty()) {
                            JSONObject(liStatus)
                        }
                        // The raw body text is saved only on success and only after both stored
                        // maps have parsed.
                        preferences.edit().putString("OT_CMP_BANNER_DATA", text).apply()
                    } else {
                        value = "error"
                    }
                    // Timing is logged for both successful and unsuccessful responses, but not
                    // when execute throws.
                    LogHelper.logApiTiming(10, response.raw().N, response.raw().M)
                } catch (e: IOException) {
                    OTLogger.c("OTCMP", 6, "Banner data fetch api failed : " + e.message)
                }
                out.put("BANNER", value)
            } else if (request.equals("PC", ignoreCase = true)) {
                val url = environmentUrl("https://mobile-data.onetrust.io/cfw/cmp/v1/preferences", mode)
                val requestHandler = com.lansano.otpublishers.headless.cmp.api.c_2(kotlinContext)
                val builder = Retrofit.Builder().baseUrl("https://mobile-data.onetrust.io/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(com.lansano.otpublishers.headless.cmp.api.b_2(requestHandler, 0))
                OTLogger.c("NetworkRequestHandler", 4, url)
                val call: Call<String>? = builder.client(clientBuilder.build()).build()
                    .create(com.lansano.otpublishers.headless.cmp.api.d_2::class.java).a(url)
                var value = ""
                try {
                    val response = call?.execute()
                    OTLogger.c("NetworkRequestHandler", 4, "PC response code = ${response?.code()}")
                    if (com.lansano.otpublishers.headless.cmp.api.c_2.b(response)) {
                        value = response?.body().toString()
                        OTLogger.c("OTCMP", 3, "PC data fetch api success :  " + response!!.body())
                        // The body is passed to a new v_2 built from the context; the vendor
                        // branch calls c instead of a on the same kind of object.
                        v_2(kotlinContext, 1).a(response.body())
                    } else {
                        value = "error"
                        OTLogger.c("OTCMP", 6, "PC data fetch api failed : $response")
                    }
                    LogHelper.logApiTiming(11, response!!.raw().N, response.raw().M)
                } catch (e: IOException) {
                    OTLogger.c("OTCMP", 6, "PC data fetch api failed : $e")
                }
                out.put("PC", value)
            } else {
                val url = environmentUrl("https://mobile-data.onetrust.io/cfw/cmp/v1/vendors", mode)
                val requestHandler = com.lansano.otpublishers.headless.cmp.api.c_2(kotlinContext)
                val builder = Retrofit.Builder().baseUrl("https://mobile-data.onetrust.io/")
                    .addConverterFactory(ScalarsConverterFactory.create())
                val clientBuilder = OkHttpClient.Builder()
                clientBuilder.addInterceptor(com.lansano.otpublishers.headless.cmp.api.b_2(requestHandler, 3))
                val call: Call<String>? = builder.client(clientBuilder.build()).build()
                    .create(com.lansano.otpublishers.headless.cmp.api.d_2::class.java).a(url)
                var value = ""
                try {
                    OTLogger.c("NetworkRequestHandler", 4, url)
                    val response = call?.execute()
                    if (com.lansano.otpublishers.headless.cmp.api.c_2.b(response)) {
                        value = response?.body().toString()
                        OTLogger.c("OTCMP", 3, "Vendor data fetch api success :  $response")
                        OTLogger.c("NetworkRequestHandler", 4, "VL response code = ${response?.code()}")
                        v_2(kotlinContext, 1).c(response!!.body())
                    } else {
                        value = "error"
                    }
                    LogHelper.logApiTiming(12, response!!.raw().N, response.raw().M)
                } catch (e: IOException) {
                    OTLogger.c("OTCMP", 6, "Vendor data fetch api failed : $e")
                }
                out.put("VL", value)
            }
            // Holds exactly one key, BANNER, PC or VL, whose value is the body text, error or an
            // empty string.
            out
        }

        2 -> {
            // A null handler makes invoke return null without reading key or payload.
            val owner = subject as RequestHandler?
            if (owner != null) {
                val request = key as PendingRequest
                val entity = payload as RequestTarget
                // Each call wraps the target in a new TargetCallback.
                owner.handle(request, TargetCallback(entity))
                Unit
            } else {
                null
            }
        }

        3 -> {
            val store = subject as MutablePreferences
            // Here payload is the preference key and key is the String value, the reverse of the
            // roles in the last branch.
            store.set(payload as Preferences.Key<String>, key as String)
            Unit
        }

        else -> {
            val dao = subject as MutablePreferences
            // Any label outside 0 to 3 lands here, with key as the preference key and payload as
            // the Long value.
            dao.set(key as Preferences.Key<Long>, payload as Long)
            Unit
        }
    }

    // dev and qa environments use the .dev host
    private fun environmentUrl(url: String, environment: String): String =
        if (environment.isNotEmpty() &&
            (environment.equals("dev", ignoreCase = true) || environment.equals("qa", ignoreCase = true))
        ) {
            // Every occurrence of .io in the string is replaced, in any case, not only the host
            // suffix; for example, a path segment containing .io would change too.
            url.replace(".io", ".dev", ignoreCase = true)
        } else {
            url
        }
}
