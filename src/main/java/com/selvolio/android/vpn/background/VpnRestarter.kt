package com.selvolio.android.vpn.background

import android.content.Context
import android.net.VpnService
import android.util.Log
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.android.vpn.notification.VpnDisabledNotifier

object VpnRestarter {
    /**
     * Starts the VPN again if Android still lets this app run it (no new consent needed), else posts
     * the notice that lets the user switch it on.
     */
    @JvmStatic
    fun run(context: Context, reason: String) {
        Log.i("VpnRestarter", reason)
        if (VpnService.prepare(context) == null) {
            CharonVpnService.start(context)
        } else {
            VpnDisabledNotifier(context).notifyDisabled()
        }
    }
}
