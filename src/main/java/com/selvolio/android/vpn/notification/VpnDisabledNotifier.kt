/*
 * Posts a maximum-priority notification saying the VPN is off, then records an analytics event.
 * notifyDisabled drives everything: it takes a builder wrapper for the vpn-disabled-channel
 * channel and attaches three PendingIntents and two RemoteViews layouts made by the helpers below.
 * It then posts the result under NOTIFICATION_ID. Tapping the body or the expanded button starts
 * EnableVpnService, and dismissing the notification broadcasts to NotificationClearedReceiver.
 */
package com.selvolio.android.vpn.notification

import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.widget.RemoteViews

import androidx.core.app.NotificationManagerCompat

import com.selvolio.android.R
import com.selvolio.android.features.settings.background.receiver.NotificationClearedReceiver
import com.selvolio.android.features.support.analytics.AnalyticsHelper
import com.selvolio.android.shared.helper.extensions.getResourceProvider
import com.selvolio.android.shared.helper.notification.EnhancedNotificationBuilderWrapper
import com.selvolio.android.vpn.background.EnableVpnService

/**
 * Shows a notification when the VPN is disabled.
 * The user can enable the VPN directly from this notification.
 */
internal class VpnDisabledNotifier(private val context: Context) {

  companion object {
    /**
     * Fixed id passed to notify, so calling notifyDisabled again replaces the shown notification
     * instead of adding a second one.
     */
    val NOTIFICATION_ID = 474

    // Long vibration
    val VIBRATE_PATTERN = longArrayOf(0L, 500L, 300L, 500L)
  }

  /**
   * Loaded once on first use, then reused for the large icon and both layouts. The cast throws
   * ClassCastException unless the provider's icon resource loads as a BitmapDrawable.
   */
  protected val icon by lazy {
    context.resources.getDrawable(context.getResourceProvider().icon) as BitmapDrawable
  }

  fun notifyDisabled() {
    createWrapper(context)
      .setContentIntent(createContentIntent())
      .setDeleteIntent(createDeleteIntent())
      .setSmallIcon(R.drawable.core_stat_fire)
      .setLargeIcon(icon.bitmap)
      .setAutoCancel(true)
      .setCustomContentView(getContentLayout(icon.bitmap))
      .setCustomBigContentView(getBigContentLayout(icon.bitmap))
      .setSound("android.resource://" + context.packageName + "/raw/core_notification_sound")
      .setVibrate(VIBRATE_PATTERN)
      .setPriority(Notification.PRIORITY_MAX).apply {
        // DecoratedCustomViewStyle exists only from API 24 (N), so it is set only on those
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          setStyle(Notification.DecoratedCustomViewStyle())
        }
        // build() runs inside apply, after every setter above, so the posted notification carries
        // all of them.
        getNotificationManager(context).notify(NOTIFICATION_ID, build())
      }

    // Runs after notify returns, once per call; an exception thrown while posting skips it.
    notifyAnalytics()
  }

  /**
   * Collapsed view: the icon, a fixed title and a body string chosen by appType.useAdblockStrings
   * and formatted with appName.
   */
  protected fun getContentLayout(icon: Bitmap): RemoteViews {
    val appName = context.getResourceProvider().appName

    return generateRemoteViews(R.layout.core_notification).apply {
      setImageViewBitmap(R.id.core_notification_icon, icon)
      setTextViewText(R.id.core_notification_title, context.getString(R.string.core_boost_internet))
      setTextViewText(
        R.id.core_notification_content,
        context.getString(
          if (context.getResourceProvider().appType.useAdblockStrings)
            R.string.core_not_enabled_notification_adblock
          else
            R.string.core_not_enabled_notification
          , appName
        )
      )
    }
  }

  /**
   * Same content as the collapsed view, plus a button labelled with appName that starts
   * EnableVpnService through request code 56.
   */
  protected fun getBigContentLayout(icon: Bitmap): RemoteViews {
    val appName = context.getResourceProvider().appName

    return generateRemoteViews(R.layout.core_notification_expanded).apply {
      setImageViewBitmap(R.id.core_notification_icon, icon)
      setTextViewText(R.id.core_notification_title, context.getString(R.string.core_boost_internet))
      setTextViewText(R.id.core_notification_button, context.getString(R.string.core_enabled_notification, appName))
      setOnClickPendingIntent(R.id.core_notification_button, createButtonIntent())
      setTextViewText(
        R.id.core_notification_content,
        context.getString(
          if (context.getResourceProvider().appType.useAdblockStrings)
            R.string.core_not_enabled_notification_adblock
          else
            R.string.core_not_enabled_notification
          , appName
        )
      )
    }
  }

  /**
   * Request codes 55, 56 and 57 keep the three PendingIntents distinct. Body and button send equal
   * intents to EnableVpnService, so only their codes stop one from replacing the other.
   */
  protected fun createContentIntent(): PendingIntent {
    val intent = Intent(context, EnableVpnService::class.java)
    return PendingIntent.getService(context, 55, intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  protected fun createDeleteIntent(): PendingIntent {
    val intent = Intent(context, NotificationClearedReceiver::class.java)
    return PendingIntent.getBroadcast(context, 57, intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  protected fun createButtonIntent(): PendingIntent {
    val intent = Intent(context, EnableVpnService::class.java)
    return PendingIntent.getService(context, 56, intent, PendingIntent.FLAG_UPDATE_CURRENT)
  }

  protected fun createWrapper(context: Context): EnhancedNotificationBuilderWrapper {
    return EnhancedNotificationBuilderWrapper(context, "vpn-disabled-channel")
  }

  protected fun getNotificationManager(context: Context): NotificationManagerCompat {
    return NotificationManagerCompat.from(context)
  }

  protected fun notifyAnalytics() {
    AnalyticsHelper.vpnDisabledNotificationShown(context)
  }

  /**
   * Inflated from this app's package, so layout ids must belong to this package's resources.
   */
  protected fun generateRemoteViews(layout: Int): RemoteViews {
    return RemoteViews(context.packageName, layout)
  }

}
