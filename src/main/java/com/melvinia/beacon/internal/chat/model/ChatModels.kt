package com.melvinia.beacon.internal.chat.model

import android.net.Uri
import com.melvinia.beacon.internal.ui.model.BeaconAgent
import okhttp3.FormBody
import okhttp3.RequestBody

/** A file the customer attaches; [localUri] stays on the device. */
data class ChatAttachment(val name: String, @Transient val localUri: Uri?)

data class AddMessageBody(val messageId: String, val message: String, val attachments: List<ChatAttachment>)

data class StartChatBody(
    val message: String,
    val events: List<ChatEventApi>,
    val attachments: List<ChatAttachment>,
    val userId: String
)

/** A chat: its id and state (`active` or `ended`). */
data class ChatEnvelopeApi(val id: String, val state: String)

/** A chat event: a message, an attachment (with its size) or a chat notice. */
data class ChatEventApi(val id: String, val type: String, val body: String?, val size: Long? = null)

enum class ChatEventStatus { sent, failed }

data class UserApi(val id: String, val email: String?)

/** The realtime server's signature for a channel subscription. */
data class RealtimeChannelApi(val auth: String)

fun createRealtimeAuthRequestBody(socketId: String, channelName: String): RequestBody =
    FormBody.Builder().add("socket_id", socketId).add("channel_name", channelName).build()

data class AgentsApi(val agents: List<BeaconAgent>)

/** Counts by chat id. */
data class ChatCountApi(val results: Map<String, Long>)

data class ChatEventsPageApi(val results: List<ChatEventApi>, val pagination: PaginationApi)

/** Page [page] of [pages], numbered from 1. */
data class PaginationApi(val page: Int, val pages: Int) {
    fun hasMore() = page < pages
}
