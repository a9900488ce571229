// Stand-in for AdvancedLuban (me.shaohui.advancedluban), which no registry serves: compresses an
// image with Android's BitmapFactory (long side at most 1280 px) into a JPEG in the cache folder.
package me.shaohui.advancedluban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper

import java.io.File
import java.io.FileOutputStream

class Luban private constructor(private val context: Context, private val file: File?) {

    /**
     * The app only asks for gear 4 (the library's custom gear); this stand-in has one setting.
     */
    fun putGear(gear: Int): Luban {
        return this
    }

    /**
     * onStart runs at once; the work runs on its own thread and onSuccess / onError are posted to
     * the main thread.
     */
    fun launch(listener: OnCompressListener) {
        listener.onStart()
        val mainHandler = Handler(Looper.getMainLooper())
        Thread {
            try {
                val result = compress(file!!)
                mainHandler.post { listener.onSuccess(result) }
            } catch (e: Throwable) {
                mainHandler.post { listener.onError(e) }
            }
        }.start()
    }

    private fun compress(source: File): File {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(source.absolutePath, options)
        val longSide = Math.max(options.outWidth, options.outHeight)
        // Power-of-two sampling until the long side is at most MAX_SIDE.
        var sampleSize = 1
        while (longSide / sampleSize > MAX_SIDE) {
            sampleSize *= 2
        }
        options.inJustDecodeBounds = false
        options.inSampleSize = sampleSize
        val bitmap = BitmapFactory.decodeFile(source.absolutePath, options)
            ?: throw IllegalArgumentException("cannot decode " + source.absolutePath)
        val out = File(context.cacheDir, "luban_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(out).use { bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, it) }
        bitmap.recycle()
        return out
    }

    companion object {
        private const val MAX_SIDE = 1280
        private const val QUALITY = 60

        fun compress(context: Context, file: File?): Luban {
            return Luban(context, file)
        }
    }
}
