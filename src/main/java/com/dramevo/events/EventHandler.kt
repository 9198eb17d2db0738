package com.dramevo.events

/**
 * Receives the analytics events that [EventEmitter] logs.
 */
interface EventHandler {
    fun onAnalyticsEvent(type: String, message: String?)

    /**
     * Implemented by the Application that takes the events.
     */
    interface Provider {
        val eventHandler: EventHandler
    }
}
