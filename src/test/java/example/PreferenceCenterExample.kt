/*
 * Renders the library's preference center under Robolectric's native graphics and saves each
 * dialog as a PNG. A MockWebServer serves a generated logo, and its URL is written into the sample
 * pcData. SampleData.store must run before the fragment is shown, because the screens read their
 * data from preferences. Clicking the first group row then opens the details dialog, which is
 * captured the same way.
 */
package example

import android.app.Activity
import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.lansano.otpublishers.headless.cmp.ui.fragments.PreferenceCenterFragment
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Shows the library's screens as a host app would: stores the data, opens the preference center,
 * then the first group's details, and saves a screenshot of each to target/example/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h820dp")
class PreferenceCenterExample {
    @Test
    fun showScreens() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The host's server delivers the logo: a plain blue banner, served on this machine.
        val logoServer = MockWebServer()
        val logo = ByteArrayOutputStream()
        // A 240x60 solid blue PNG; PNG is lossless, so the quality value of 100 is ignored.
        Bitmap.createBitmap(240, 60, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.rgb(31, 111, 235)) }
            .compress(Bitmap.CompressFormat.PNG, 100, logo)
        logoServer.enqueue(MockResponse().setBody(Buffer().write(logo.toByteArray())))
        val pcData = SampleData.pcData()
        pcData.getJSONObject("pcUIData").getJSONObject("logo").put("url", logoServer.url("/logo.png").toString())
        SampleData.store(activity, pcData)

        val preferenceCenter = PreferenceCenterFragment()
        preferenceCenter.show(activity.fragmentManager, "OT_PC")
        // Waits up to five seconds for the logo fetch; on timeout it returns null and the run
        // continues without failing.
        logoServer.takeRequest(5, TimeUnit.SECONDS)
        // Twenty rounds of 50 ms, about one second in all, each idling the main looper so work
        // posted back after the download runs before capture.
        repeat(20) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        logoServer.shutdown()
        save(preferenceCenter.dialog.window!!.decorView, "1-preference-center.png")

        // The !! throws if row 0 has not been laid out.
        preferenceCenter.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        // Lets the queued fragment transaction commit so the details dialog exists.
        shadowOf(Looper.getMainLooper()).idle()
        val details = activity.fragmentManager.findFragmentByTag("OT_PC_DETAILS") as DialogFragment
        save(details.dialog.window!!.decorView, "2-purpose-details.png")
    }

    private fun save(view: View, name: String) {
        // The view must already be measured; a zero width or height makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/example", name)
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
