package com.selvolio.android.vpn

import android.content.Context
import android.util.Log

/**
 * Receives the lines the native daemon hands to its log hook and writes them to Android's log
 * under the tag "charon".
 */
object LogAnalyzer {
    @JvmStatic
    fun newMessage(context: Context, message: String) {
        Log.i("charon", message)
    }
}
