package com.selvolio.android.shared.helper.extensions

import android.content.Context
import androidx.core.content.ContextCompat
import com.selvolio.android.R
import com.selvolio.android.VpnApplication
import com.selvolio.android.shared.data.resources.VpnType
import kotlin.math.roundToInt

/**
 * What makes this app itself: its name, art, type and VPN settings, all from its resources.
 * [icon] is the id of a bitmap drawable (the notifiers cast it).
 */
data class ResourceProvider(
    val appName: String,
    val icon: Int,
    val appType: VpnType,
    val notificationStrings: NotificationStrings,
    val vpnInformation: VpnInformation,
    val vpnUiColors: VpnUiColors
) {
    constructor(context: Context) : this(
        context.getString(R.string.app_name),
        R.drawable.ic_launcher,
        VpnType.valueOf(context.getString(R.string.core_app_type)),
        NotificationStrings(R.string.core_vpn_connected, R.drawable.core_stat_fire),
        VpnInformation(context.getString(R.string.core_vpn_user_agent), context.getString(R.string.core_default_gateway)),
        VpnUiColors(ContextCompat.getColor(context, R.color.core_vpn_err))
    )
}

/**
 * [connected]: the string shown while the VPN runs; [statusBarIcon]: its drawable.
 */
class NotificationStrings(val connected: Int, val statusBarIcon: Int)

/**
 * [userAgent] names the VPN session; [defaultGateway] is the host used when no region is picked.
 */
class VpnInformation(val userAgent: String, val defaultGateway: String)

/**
 * [vpnErr]: the colour (an ARGB int) of the screen while a VPN error shows.
 */
class VpnUiColors(val vpnErr: Int)

fun Context.getResourceProvider(): ResourceProvider = VpnApplication.getResourceProvider(this)

/**
 * Converts [dp] density-independent pixels to pixels on this screen.
 */
fun toDp(dp: Int, context: Context): Int = (dp * context.resources.displayMetrics.density).roundToInt()
