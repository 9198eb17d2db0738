package com.selvolio.android.shared.helper.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.widget.RemoteViews
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

/**
 * The notification builder the notifiers chain: hands each setting on to [NotificationCompat.Builder].
 * [build] first creates the channel [channelId] where Android needs one (API 26+); its importance
 * is high, and its settings win over the builder's sound, vibration and priority there.
 */
class EnhancedNotificationBuilderWrapper(private val context: Context, private val channelId: String) {
    private val builder = NotificationCompat.Builder(context, channelId)

    fun setContentIntent(intent: PendingIntent) = apply { builder.setContentIntent(intent) }

    fun setDeleteIntent(intent: PendingIntent) = apply { builder.setDeleteIntent(intent) }

    fun setSmallIcon(icon: Int) = apply { builder.setSmallIcon(icon) }

    fun setLargeIcon(icon: Bitmap) = apply { builder.setLargeIcon(icon) }

    fun setAutoCancel(autoCancel: Boolean) = apply { builder.setAutoCancel(autoCancel) }

    fun setCustomContentView(views: RemoteViews) = apply { builder.setCustomContentView(views) }

    fun setCustomBigContentView(views: RemoteViews) = apply { builder.setCustomBigContentView(views) }

    fun setSound(uri: String) = apply { builder.setSound(Uri.parse(uri)) }

    fun setVibrate(pattern: LongArray) = apply { builder.setVibrate(pattern) }

    fun setPriority(priority: Int) = apply { builder.setPriority(priority) }

    /**
     * The framework style the notifiers pass (API 24+), set as its androidx.core counterpart.
     */
    fun setStyle(@Suppress("UNUSED_PARAMETER") style: Notification.DecoratedCustomViewStyle) =
        apply { builder.setStyle(NotificationCompat.DecoratedCustomViewStyle()) }

    fun build(): Notification {
        NotificationManagerCompat.from(context).createNotificationChannel(
            NotificationChannelCompat.Builder(channelId, NotificationManagerCompat.IMPORTANCE_HIGH)
                .setName(channelId)
                .build()
        )
        return builder.build()
    }
}
