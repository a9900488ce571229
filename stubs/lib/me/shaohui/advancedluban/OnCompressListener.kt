// Stand-in for AdvancedLuban (me.shaohui.advancedluban), which no registry serves: the listener
// that Luban.launch reports to, on the main thread.
package me.shaohui.advancedluban

import java.io.File

interface OnCompressListener {
    fun onStart()

    fun onSuccess(file: File?)

    fun onError(e: Throwable)
}
