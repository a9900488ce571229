/*
 * Open so callers override only what they need; onSuccess does nothing by default.
 */
package com.dormevo.camera.cute.interest.util.puzzle

import android.graphics.Bitmap

/**
 * Result of BitmapUtils.puzzleUri. The default onFail rethrows, so a task running the puzzle
 * fails with it.
 */
open class PuzzleCallback {

    open fun onSuccess(bitmap: Bitmap?) {}

    open fun onFail(e: Exception) {
        throw e
    }
}
