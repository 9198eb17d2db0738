package com.selvolio.android.vpn

import android.content.Context
import java.io.File

/**
 * The native daemon's log file, in the app's files.
 */
object CharonVpnLog {
    fun getPath(context: Context): String = File(context.filesDir, "charon.log").absolutePath
}
