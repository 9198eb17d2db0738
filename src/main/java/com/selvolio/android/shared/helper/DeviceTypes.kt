package com.selvolio.android.shared.helper

import android.app.ActivityManager
import android.content.Context

object DeviceTypes {
    /**
     * A device Android counts as low on memory.
     */
    @JvmStatic
    fun isLowEnd(context: Context) =
        (context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).isLowRamDevice
}
