package com.melvinia.beacon.internal.ui.model

import com.melvinia.beacon.internal.chat.model.ChatEventApi

data class BeaconAgent(val id: String, val name: String)

/** An event the customer saw before the chat, sent along when the chat starts. */
data class TimelineEvent(val id: String, val type: String, val text: String) {
    companion object {
        fun convertTimelineEventListForApi(events: List<TimelineEvent>) = events.map { ChatEventApi(it.id, it.type, it.text) }
    }
}
