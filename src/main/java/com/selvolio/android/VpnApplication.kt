package com.selvolio.android

import android.app.Application
import android.util.Log
import com.dramevo.events.EventHandler

class VpnApplication : Application(), EventHandler.Provider {

    /**
     * The analytics backend is not part of this build: each event is written to Android's log.
     */
    override val eventHandler = object : EventHandler {
        override fun onAnalyticsEvent(type: String, message: String?) {
            Log.i("Analytics", if (message == null) type else "$type: $message")
        }
    }
}
