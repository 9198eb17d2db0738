package com.selvolio.android.vpn

/**
 * Whether the native daemon may fetch over the network for the connection being set up
 * (enabled while connecting, disabled when a connection stops).
 */
object SimpleFetcher {
    @Volatile
    @JvmStatic
    var enabled = false
        private set

    @JvmStatic
    fun enable() {
        enabled = true
    }

    @JvmStatic
    fun disable() {
        enabled = false
    }
}
