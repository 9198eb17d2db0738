package com.selvolio.android.vpn.helper

/**
 * Apps that always bypass the VPN, because they break behind it.
 */
object DisallowedAppsLister {
    @JvmStatic
    fun list() = listOf(
        "com.android.vending",
        "com.google.android.apps.chromecast.app",
        "com.google.android.projection.gearhead"
    )
}
