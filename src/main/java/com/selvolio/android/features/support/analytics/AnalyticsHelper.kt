/*
 * Gathers the app's fixed analytics events in one place; each method hands a constant event name
 * to the events library's Context.logAnalyticsEvent and keeps no state of its own.
 */
package com.selvolio.android.features.support.analytics

import android.content.Context
import com.dramevo.events.logAnalyticsEvent

/**
 * The app's own analytics events, each logged through the events library.
 */
object AnalyticsHelper {
    @JvmStatic
    fun lollipopNullError(context: Context) = context.logAnalyticsEvent("LOLLIPOP_NULL_ERROR")

    @JvmStatic
    fun vpnConnectionError(context: Context) = context.logAnalyticsEvent("VPN_CONNECTION_ERROR")

    @JvmStatic
    fun youtubeIntegrationComplete(context: Context) = context.logAnalyticsEvent("YOUTUBE_INTEGRATION_COMPLETE")

    @JvmStatic
    fun youtubeIntegrationNotificationShown(context: Context) =
        context.logAnalyticsEvent("YOUTUBE_INTEGRATION_NOTIFICATION_SHOWN")

    @JvmStatic
    fun vpnDisabledNotificationShown(context: Context) = context.logAnalyticsEvent("VPN_DISABLED_NOTIFICATION_SHOWN")
}
