/*
 * Checks whether the app may post notifications, both overall and on one channel.
 */
package com.dormevo.camera.cute.interest.util

import android.app.NotificationManager
import android.content.Context
import androidx.core.app.NotificationManagerCompat

object NotificationsUtils {

    fun areNotificationsEnabled(context: Context): Boolean =
        NotificationManagerCompat.from(context).areNotificationsEnabled()

    /**
     * A channel that does not exist yet follows the app-level switch.
     */
    fun checkNotificationsChannelEnabled(context: Context, channelId: String): Boolean {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val channel = manager.getNotificationChannel(channelId) ?: return areNotificationsEnabled(context)
        // A channel the user set to IMPORTANCE_NONE counts as blocked even while the app-level
        // switch is on.
        return channel.importance != NotificationManager.IMPORTANCE_NONE
    }
}
