/*
 * Asks the media scanner to index one file by its absolute path, letting it infer the MIME type
 * and ignoring the scan callback.
 */
package com.dormevo.camera.cute.interest.util

import android.content.Context
import android.media.MediaScannerConnection
import java.io.File

object MediaScannerConnectionUtils {

    /**
     * 通知相册扫描新文件
     */
    fun refresh(context: Context, file: File) {
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), null, null)
    }
}
