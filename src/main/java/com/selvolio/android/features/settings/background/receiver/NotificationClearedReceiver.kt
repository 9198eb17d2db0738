package com.selvolio.android.features.settings.background.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dramevo.events.logAnalyticsEvent

/**
 * The VPN-disabled notice's delete intent: records that the user cleared the notice.
 */
class NotificationClearedReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) =
        context.logAnalyticsEvent("VPN_DISABLED_NOTIFICATION_CLEARED")
}
