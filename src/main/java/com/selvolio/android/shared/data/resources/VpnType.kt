package com.selvolio.android.shared.data.resources

/**
 * The kind of app built from this code, set by the resource `core_app_type`. Ad-block apps use
 * the ad-block wording in their notifications.
 */
enum class VpnType(val useAdblockStrings: Boolean) {
    VPN(false),
    ADBLOCK(true),
    /** Ad-block that routes only the browsers, unless `Config.simpleAdblockAllApps` is set. */
    BROWSER_BASED_ADBLOCK(true)
}
