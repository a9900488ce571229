/*
 * Small file helpers around the photo flow: turning a uri into a path, reading a file's bytes,
 * decoding bytes into a bitmap and writing a bitmap out as a JPEG, each giving null instead of
 * failing on null or empty input.
 */
package com.dormevo.camera.cute.interest.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import java.io.File
import java.io.FileOutputStream

object FileUtils {

    fun getFileByPath(path: String?): File? = if (path.isNullOrBlank()) null else File(path)

    /**
     * File path of a file:// or content:// uri, null when it has none.
     */
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // A uri with no scheme is taken as a plain file path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        // For content uris the media DATA column supplies the path; an empty cursor or a null
        // cursor ends in null below.
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
            if (it.moveToFirst()) return it.getString(0)
        }
        return null
    }

    fun readFileByBytes(path: String?): ByteArray? {
        val file = getFileByPath(path) ?: return null
        // Directories and missing files give null rather than an exception from readBytes.
        return if (file.isFile) file.readBytes() else null
    }

    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    /**
     * Writes the bitmap as a JPEG into the app's pictures folder and returns its path.
     */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        // Falls back to the internal files folder when external storage is unavailable.
        val dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: context.filesDir
        val file = File(dir, "IMG_" + System.currentTimeMillis() + ".jpg")
        // Full JPEG quality; use closes the stream even when compress throws.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        return file.absolutePath
    }
}
