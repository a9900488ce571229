/*
 * Grows a view by the system status bar height so its content clears the bar, and switches the
 * bar's icons to dark.
 */
package com.dormevo.camera.cute.interest.util

import android.app.Activity
import android.view.View

object StatusBarUtil {

    /**
     * Adds the status bar height above the view's content, and to a fixed height.
     */
    fun setPaddingSmart(activity: Activity, view: View) {
        val resId = activity.resources.getIdentifier("status_bar_height", "dimen", "android")
        // Without the system dimen the height is 0 and nothing changes.
        val height = if (resId > 0) activity.resources.getDimensionPixelSize(resId) else 0
        val lp = view.layoutParams
        // Only fixed heights grow; MATCH_PARENT and WRAP_CONTENT are negative. A 144 px bar with a
        // 72 px status bar becomes 216 px, keeping 144 px below the added padding; calling this
        // twice adds the height twice.
        if (lp != null && lp.height > 0) {
            lp.height += height
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
    }

    /**
     * 状态栏深色图标
     */
    fun darkMode(activity: Activity) {
        val decorView = activity.window.decorView
        // OR keeps the other flags already set.
        decorView.systemUiVisibility = decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
    }
}
