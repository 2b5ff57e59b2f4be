/*
 * Gives the default-user shared preferences and a small image loader. The loader shows a
 * placeholder, fetches the image on a new thread and posts the bitmap back to the view.
 */
package com.bumptech.glide

import android.content.Context
import android.content.SharedPreferences
import android.graphics.BitmapFactory
import android.util.Log
import android.widget.ImageView
import com.lansano.otpublishers.headless.Internal.Log.OTLogger
import java.net.URL

/**
 * The default-user preferences, and the image loader that fills a logo from its URL.
 */
object OTUtils {
    @JvmStatic
    fun getDefaultUserPreferences(context: Context): SharedPreferences =
        context.getSharedPreferences("com.lansano.otpublishers.headless.preferenceOTT_DEFAULT_USER", Context.MODE_PRIVATE)

    /**
     * Shows the placeholder at once, then loads url (or originalUrl when url is null) off the main
     * thread and shows the image on it. A failed load keeps the placeholder and is logged under label.
     */
    @JvmStatic
    fun loadImage(placeholder: Int, imageView: ImageView, url: String?, originalUrl: String?, label: String) {
        imageView.setImageResource(placeholder)
        // With both URLs null, only the placeholder stays and no thread starts.
        val source = url ?: originalUrl ?: return
        Thread {
            try {
                // decodeStream gives null for bytes it cannot decode; that null becomes an
                // exception so it takes the same log path.
                val bitmap = URL(source).openStream().use { BitmapFactory.decodeStream(it) }
                    ?: throw IllegalArgumentException("not an image")
                // post hands the update to the view's UI thread, since the view must not be
                // changed from this thread.
                imageView.post { imageView.setImageBitmap(bitmap) }
            } catch (e: Exception) {
                OTLogger.log("OTImageLoader", Log.ERROR, "$label logo failed to load from $source: $e")
            }
        }.start()
    }
}
