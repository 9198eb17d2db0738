/*
 * Forwards analytics events to the application's event handler when the application context
 * implements EventHandler.Provider, otherwise drops them silently.
 */
package com.dramevo.events

import android.content.Context

object EventEmitter {
    @JvmStatic
    fun log(context: Context, type: String) {
        return log(context, type, null)
    }

    @JvmStatic
    fun log(context: Context, type: String, message: String?) {
        (context.applicationContext as? EventHandler.Provider)?.eventHandler
            ?.onAnalyticsEvent(type, message)
    }
}
