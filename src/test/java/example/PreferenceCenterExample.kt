package example

import android.app.Activity
import android.app.DialogFragment
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import com.lansano.otpublishers.headless.cmp.ui.fragments.PreferenceCenterFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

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
        SampleData.store(activity)

        val preferenceCenter = PreferenceCenterFragment()
        preferenceCenter.show(activity.fragmentManager, "OT_PC")
        shadowOf(Looper.getMainLooper()).idle()
        save(preferenceCenter.dialog.window!!.decorView, "1-preference-center.png")

        preferenceCenter.recyclerView.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val details = activity.fragmentManager.findFragmentByTag("OT_PC_DETAILS") as DialogFragment
        save(details.dialog.window!!.decorView, "2-purpose-details.png")
    }

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/example", name)
        file.parentFile.mkdirs()
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved ${file.absolutePath}")
    }
}
