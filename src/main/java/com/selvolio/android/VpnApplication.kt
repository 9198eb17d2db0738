package com.selvolio.android

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationManagerCompat
import androidx.work.Configuration
import com.dramevo.events.EventHandler
import com.selvolio.android.features.webapps.background.YoutubeInstallationWorker
import com.selvolio.android.features.webapps.background.YoutubeIntegrationCheckWorker
import com.selvolio.android.shared.data.Config
import com.selvolio.android.shared.helper.extensions.ResourceProvider
import com.selvolio.android.shared.helper.extensions.VpnInformation

class VpnApplication : Application(), EventHandler.Provider, Configuration.Provider {

    /**
     * The app's names, art, type and VPN settings, read from its resources when the app starts.
     */
    lateinit var resourceProvider: ResourceProvider

    val vpnInformation: VpnInformation
        get() = resourceProvider.vpnInformation

    /**
     * The gateway of the region the user picked (`Config.region`, a name of `R.array.core_region_names`),
     * else the default gateway.
     */
    val gateway: String
        get() {
            val index = resources.getStringArray(R.array.core_region_names)
                .indexOf(Config.getInstance(this).region)
            return if (index < 0) vpnInformation.defaultGateway
            else resources.getStringArray(R.array.core_region_gateways)[index]
        }

    /**
     * The analytics backend is not part of this build: each event is written to Android's log.
     */
    override val eventHandler = object : EventHandler {
        override fun onAnalyticsEvent(type: String, message: String?) {
            Log.i("Analytics", if (message == null) type else "$type: $message")
        }
    }

    /**
     * WorkManager starts on demand, with this configuration, when the app first asks for it.
     */
    override val workManagerConfiguration: Configuration
        get() = Configuration.Builder().build()

    override fun onCreate() {
        super.onCreate()
        resourceProvider = ResourceProvider(this)
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder("vpn-running-channel", NotificationManagerCompat.IMPORTANCE_MIN)
                .setName(getString(R.string.core_vpn_running_channel))
                .build()
        )
        YoutubeInstallationWorker.schedule(this)
        YoutubeIntegrationCheckWorker.schedule(this)
    }

    companion object {
        fun getResourceProvider(context: Context): ResourceProvider =
            (context.applicationContext as VpnApplication).resourceProvider
    }
}
