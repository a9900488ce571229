// Stand-in for Umeng analytics (com.umeng.analytics), which no registry serves: events are only
// written to the Android log.
package com.umeng.analytics

import android.content.Context
import android.util.Log

object MobclickAgent {

    fun onEvent(context: Context, eventId: String) {
        Log.i("MobclickAgent", "onEvent " + eventId + " from " + context.javaClass.simpleName)
    }

}
