package com.dormevo.camera.cute.interest.dialog

import android.app.Dialog
import android.content.Context

/**
 * Puzzle screen's dialog; MQPuzzleActivity only declares a field of this type and never shows it.
 */
class MQPuzzleDialog(context: Context) : Dialog(context)
