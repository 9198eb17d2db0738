package com.selvolio.android.vpn.helper

/**
 * The browsers that browser-based ad-block routes through the VPN.
 */
object BrowserAppsLister {
    @JvmStatic
    fun list() = listOf(
        "com.android.browser",
        "com.android.chrome",
        "com.brave.browser",
        "com.duckduckgo.mobile.android",
        "com.microsoft.emmx",
        "com.opera.browser",
        "com.sec.android.app.sbrowser",
        "org.mozilla.firefox"
    )
}
