/*
 * Decodes every uri, then draws them in list order onto one ARGB_8888 canvas; success and failure
 * both reach the callback synchronously on the calling thread, and nothing is drawn if any image
 * fails.
 */
package com.dormevo.camera.cute.interest.util.puzzle

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.net.Uri
import java.io.IOException

object BitmapUtils {

    /**
     * Stitches the images top to bottom, each scaled to the width of the first, into one bitmap.
     */
    fun puzzleUri(context: Context, uris: List<Uri>, callback: PuzzleCallback) {
        val bitmaps = ArrayList<Bitmap>()
        try {
            for (uri in uris) {
                // A null stream or undecodable data aborts the whole stitch, and onFail gets an
                // IOException naming that uri.
                val bitmap = context.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
                    ?: throw IOException("cannot decode $uri")
                bitmaps.add(bitmap)
            }
            if (bitmaps.isEmpty()) throw IOException("no image")
        } catch (e: Exception) {
            callback.onFail(e)
            return
        }
        val width = bitmaps[0].width
        // Heights keep each image's aspect at the shared width: with a first image 1000 wide, a
        // 500x300 image becomes 300*1000/500 = 600; integer division truncates.
        val heights = bitmaps.map { it.height * width / it.width }
        val result = Bitmap.createBitmap(width, heights.sum(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(result)
        var top = 0f
        bitmaps.forEachIndexed { i, bitmap ->
            val dst = RectF(0f, top, width.toFloat(), top + heights[i])
            // The whole source bitmap is scaled into its band.
            canvas.drawBitmap(bitmap, Rect(0, 0, bitmap.width, bitmap.height), dst, null)
            top += heights[i]
        }
        callback.onSuccess(result)
    }
}
