package com.selvolio.android.vpn.background

import android.app.Service
import android.content.Intent
import android.os.IBinder
import com.selvolio.android.shared.data.Config
import com.selvolio.android.vpn.CharonVpnService

/**
 * Switches the VPN on from a notification: records the choice, starts [CharonVpnService] and stops.
 */
class EnableVpnService : Service() {

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        Config.getInstance(this).write(this, "is_vpn_on", true)
        CharonVpnService.start(this)
        stopSelf(startId)
        return START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null
}
