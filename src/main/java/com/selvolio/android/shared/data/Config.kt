package com.selvolio.android.shared.data

import android.content.Context
import android.content.SharedPreferences

/**
 * The app's settings, kept in private preferences. Each field holds the value stored under the key
 * named beside it; [getInstance] and [write] refresh them from storage.
 */
class Config private constructor() {
    /** "last_error_upload_time": when the last VPN error was reported, in ms. */
    @JvmField var lastErrorUploadTime = 0L
    /** "youtube_integration_notification": the YouTube notification is scheduled. */
    @JvmField var scheduledYoutubeNotification = false
    /** "force_default_gateway" */
    @JvmField var forceDefaultGateway = false
    /** "is_vpn_on": the user switched the VPN on. */
    @JvmField var isVpnOn = false
    /** "simple_adblock_all_apps": browser-based ad-block routes all apps. */
    @JvmField var simpleAdblockAllApps = false
    /** "blacklisted_apps": packages the user keeps out of the VPN. */
    @JvmField var blacklistedApps: Set<String> = emptySet()
    /** "region": the name of the picked region, from `R.array.core_region_names`. */
    @JvmField var region: String? = null
    /** "youtube_launch_enabled": ad-blocking for the YouTube web app is switched on. */
    @JvmField var youtubeLaunchEnabled = false

    private fun read(prefs: SharedPreferences) {
        lastErrorUploadTime = prefs.getLong("last_error_upload_time", 0L)
        scheduledYoutubeNotification = prefs.getBoolean("youtube_integration_notification", false)
        forceDefaultGateway = prefs.getBoolean("force_default_gateway", false)
        isVpnOn = prefs.getBoolean("is_vpn_on", false)
        simpleAdblockAllApps = prefs.getBoolean("simple_adblock_all_apps", false)
        blacklistedApps = prefs.getStringSet("blacklisted_apps", null) ?: emptySet()
        region = prefs.getString("region", null)
        youtubeLaunchEnabled = prefs.getBoolean("youtube_launch_enabled", false)
    }

    /**
     * Stores [value] (a Boolean, Long, String or Set of Strings) under [key].
     */
    @Suppress("UNCHECKED_CAST")
    fun write(context: Context, key: String, value: Any) {
        val prefs = preferences(context)
        prefs.edit().apply {
            when (value) {
                is Boolean -> putBoolean(key, value)
                is Long -> putLong(key, value)
                is String -> putString(key, value)
                else -> putStringSet(key, value as Set<String>)
            }
        }.apply()
        read(prefs)
    }

    companion object {
        private val instance = Config()

        private fun preferences(context: Context) =
            context.applicationContext.getSharedPreferences("config", Context.MODE_PRIVATE)

        @JvmStatic
        fun getInstance(context: Context): Config = instance.apply { read(preferences(context)) }
    }
}
