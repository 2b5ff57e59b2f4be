/*
 * Tests the ad-consent upload. Purposes are built from a purpose id and a transaction type, and
 * the sender posts them to the ConsentApi URL found in the user's stored common data. A local
 * MockWebServer receives the request, and the stored preferences supply both the URL and the data
 * subject identifier.
 */
package app.consent

import android.content.Context
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class GoogleAdConsentTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val server = MockWebServer()
    /**
     * The default user's preference file, which holds the common data and identifier outside
     * multi-profile mode and also holds the multi-profile flags.
     */
    private val defaultUser = context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)

    /**
     * Shuts the server down after each test so its port is released.
     */
    @After
    fun stop() = server.shutdown()

    /**
     * Builds the stored common data: a ConsentIntegration with the endpoint and a fixed
     * RequestInformation value.
     */
    private fun commonData(consentApi: String) =
        JSONObject().put("ConsentIntegration", JSONObject().put("ConsentApi", consentApi).put("RequestInformation", "req-1")).toString()

    @Test
    fun purposes() {
        // Purpose id p1 with OPT_OUT gives one entry holding id and TransactionType, and an object
        // with no purposeID gives an empty array.
        assertEquals(
            JSONArray().put(JSONObject().put("id", "p1").put("TransactionType", "OPT_OUT")).toString(),
            ConsentHelper.buildGoogleAdPurposes("OPT_OUT", JSONObject().put("purposeID", "p1")).toString(),
        )
        assertEquals(0, ConsentHelper.buildGoogleAdPurposes("CONFIRMED", JSONObject()).length())
    }

    @Test
    fun sendsPayloadToConsentApi() {
        server.enqueue(MockResponse())
        defaultUser.edit()
            .putString("OTT_CULTURE_COMMON_DATA", commonData(server.url("/consent").toString()))
            .putString("OTT_DATA_SUBJECT_IDENTIFIER", "ds-1")
            .commit()
        // A false last argument sends CONFIRMED, and the multi-profile test passes true and gets
        // OPT_OUT.
        ConsentHelper.sendGoogleAdConsent(context, JSONObject().put("purposeID", "p1"), false)
        // The request can arrive after the call returns, so the test waits up to five seconds for
        // it.
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("POST", request.method)
        assertEquals("/consent", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("ds-1", body.getString("identifier"))
        assertEquals("req-1", body.getString("requestInformation"))
        assertEquals("CONFIRMED", body.getJSONArray("purposes").getJSONObject(0).getString("TransactionType"))
    }

    @Test
    fun multiProfileReadsActiveProfileFile() {
        server.enqueue(MockResponse())
        // With multi-profile on and p7 as the active id, both the endpoint and the identifier come
        // from p7's user file instead of the default one.
        defaultUser.edit().putString("OT_ENABLE_MULTI_PROFILE", "true").putString("OT_ACTIVE_PROFILE_ID", "p7").commit()
        context.getSharedPreferences("com.lansano.otpublishers.headless.preference.OTT_USER_p7", Context.MODE_PRIVATE).edit()
            .putString("OTT_CULTURE_COMMON_DATA", commonData(server.url("/p7").toString()))
            .putString("OTT_DATA_SUBJECT_IDENTIFIER", "ds-p7")
            .commit()
        ConsentHelper.sendGoogleAdConsent(context, JSONObject().put("purposeID", "p1"), true)
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/p7", request.path)
        val body = JSONObject(request.body.readUtf8())
        assertEquals("ds-p7", body.getString("identifier"))
        assertEquals("OPT_OUT", body.getJSONArray("purposes").getJSONObject(0).getString("TransactionType"))
    }

    @Test
    fun withoutConsentIntegrationNothingIsSent() {
        // Started so that takeRequest can wait on it; no response is queued.
        server.start()
        defaultUser.edit().putString("OTT_CULTURE_COMMON_DATA", "{}").commit()
        ConsentHelper.sendGoogleAdConsent(context, JSONObject().put("purposeID", "p1"), false)
        // Empty common data has no ConsentIntegration, so no request arrives within 300 ms and the
        // failure is logged as an error instead.
        assertNull(server.takeRequest(300, TimeUnit.MILLISECONDS))
        assertTrue(ShadowLog.getLogsForTag("GoogleAdInfo").any { it.msg.startsWith("Error while logging consent for GoogleAd.") })
    }
}
