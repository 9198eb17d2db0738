/*
 * Builds and posts the integration notification with custom collapsed and expanded layouts, each
 * showing the app icon, a title and a content string chosen by app type.
 * notifyIntegrationAvailable assembles the builder from the helper methods, posts under a fixed id
 * and then logs an analytics event. A tap on the notification and the expanded layout's button
 * both open BlockWebAppChecklistActivity, each through its own PendingIntent.
 */
package com.selvolio.android.features.webapps.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.widget.RemoteViews
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.core.app.NotificationManagerCompat
import com.selvolio.android.R
import com.selvolio.android.features.checklists.BlockWebAppChecklistActivity
import com.selvolio.android.features.support.analytics.AnalyticsHelper
import com.selvolio.android.shared.helper.extensions.getResourceProvider
import com.selvolio.android.shared.helper.notification.EnhancedNotificationBuilderWrapper

class YoutubeIntegrationNotifier constructor(private val context: Context) {

    companion object {
        /**
         * Because the id is fixed, posting again replaces any notification this class already
         * shows.
         */
        val NOTIFICATION_ID = 436
        /**
         * The pattern reads as wait 0 ms, vibrate 400 ms, pause 200 ms, vibrate 400 ms.
         */
        val VIBRATE_PATTERN = longArrayOf(0L, 400L, 200L, 400L)
    }

    /**
     * The icon is loaded on first use and reused for the large icon and both layouts. The cast
     * throws ClassCastException if the provider's icon resource is not a bitmap drawable.
     */
    protected val icon: BitmapDrawable by lazy {
        context.resources.getDrawable(context.getResourceProvider().icon) as BitmapDrawable
    }

    fun notifyIntegrationAvailable() {
        createWrapper(context)
                .setContentIntent(createContentIntent())
                .setSmallIcon(R.drawable.core_stat_fire)
                .setLargeIcon(icon.bitmap)
                .setAutoCancel(true)
                .setCustomContentView(getContentLayout(icon.bitmap))
                .setCustomBigContentView(getBigContentLayout(icon.bitmap))
                .setSound("android.resource://${context.packageName}/raw/core_notification_sound")
                .setVibrate(VIBRATE_PATTERN)
                .setPriority(Notification.PRIORITY_MAX)
                .apply {
                    // DecoratedCustomViewStyle exists from API 24, so older devices get the custom
                    // views without system decoration.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        setStyle(Notification.DecoratedCustomViewStyle())
                    }
                }
                .let {
                    // The analytics call runs after notify regardless of whether the user has
                    // notifications turned off.
                    getNotificationManager(context).notify(NOTIFICATION_ID, it.build())
                }

        notifyAnalytics()
    }

    @CallSuper
    protected fun getContentLayout(icon: Bitmap): RemoteViews {
        return generateRemoteViews(R.layout.core_notification).apply {
            setImageViewBitmap(R.id.core_notification_icon, icon)
            setTextViewText(R.id.core_notification_title, context.getString(R.string.core_youtube_notification_title))
            // The expanded layout uses the same text choice, so change both together.
            if (context.getResourceProvider().appType.useAdblockStrings) {
                setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content_adblock))
            } else {
                setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content))
            }
        }
    }

    @CallSuper
    protected fun getBigContentLayout(icon: Bitmap): RemoteViews {
        return generateRemoteViews(R.layout.core_notification_expanded).apply {
            setImageViewBitmap(R.id.core_notification_icon, icon)
            setTextViewText(R.id.core_notification_title, context.getString(R.string.core_youtube_notification_title))

            if (context.getResourceProvider().appType.useAdblockStrings) {
                setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content_adblock))
            } else {
                setTextViewText(R.id.core_notification_content, context.getString(R.string.core_youtube_notification_content))
            }

            // Only the expanded layout wires the button.
            setOnClickPendingIntent(R.id.core_notification_button, createButtonIntent())
        }
    }

    @CallSuper
    protected fun createContentIntent(): PendingIntent {
        return PendingIntent.getActivity(
                context,
                57,
                Intent(context, BlockWebAppChecklistActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    @CallSuper
    protected fun createButtonIntent(): PendingIntent {
        return PendingIntent.getActivity(
                context,
                58,
                Intent(context, BlockWebAppChecklistActivity::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    @CallSuper
    protected fun createWrapper(context: Context): EnhancedNotificationBuilderWrapper {
        // On API 26 and up, the post only appears if a channel with this id exists when notify
        // runs.
        return EnhancedNotificationBuilderWrapper(context, channelId = "ca-cert-channel")
    }

    @CallSuper
    protected fun getNotificationManager(context: Context) = NotificationManagerCompat.from(context)

    @CallSuper
    protected fun notifyAnalytics() {
        AnalyticsHelper.youtubeIntegrationNotificationShown(context)
    }

    /**
     * The layout id is resolved against this app's package resources.
     */
    protected fun generateRemoteViews(@LayoutRes layout: Int) = RemoteViews(context.packageName, layout)

}
