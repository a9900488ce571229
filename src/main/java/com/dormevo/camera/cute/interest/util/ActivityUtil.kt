/*
 * Keeps one process-wide list of activities in the order they were added, so code can reach the
 * newest or close them all; entries come and go only through these calls, not from lifecycle
 * events.
 */
package com.dormevo.camera.cute.interest.util

import android.app.Activity

/**
 * activity 管理器
 */
class ActivityUtil private constructor() {

    private val activityStack = ArrayList<Activity>()

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * A screen being recreated after a configuration change is not finished.
     */
    fun finishActivity(activity: Activity) {
        activityStack.remove(activity)
        if (!activity.isFinishing && !activity.isChangingConfigurations) {
            activity.finish()
        }
    }

    /**
     * The activity added last, null when none is open.
     */
    fun currentActivity(): Activity? = activityStack.lastOrNull()

    /**
     * 关闭所有 activity
     */
    fun popAllActivity() {
        // Iterates over a copy, so removals made while the activities finish cannot disturb the
        // loop.
        ArrayList(activityStack).forEach { it.finish() }
        activityStack.clear()
    }

    companion object {
        /**
         * Created eagerly with the companion, so every caller shares this one list.
         */
        private val instance = ActivityUtil()

        fun getInstance(): ActivityUtil = instance
    }
}
