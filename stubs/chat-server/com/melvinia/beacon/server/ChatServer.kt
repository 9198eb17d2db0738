// Stand-in for the beacon chat server (not available): an in-memory server on okhttp's MockWebServer
// that keeps chats and their events and answers each endpoint of ChatApiService.
package com.melvinia.beacon.server

import com.google.gson.Gson
import com.melvinia.beacon.internal.chat.model.AddMessageBody
import com.melvinia.beacon.internal.chat.model.AgentsApi
import com.melvinia.beacon.internal.chat.model.ChatCountApi
import com.melvinia.beacon.internal.chat.model.ChatEnvelopeApi
import com.melvinia.beacon.internal.chat.model.ChatEventApi
import com.melvinia.beacon.internal.chat.model.ChatEventsPageApi
import com.melvinia.beacon.internal.chat.model.PaginationApi
import com.melvinia.beacon.internal.chat.model.RealtimeChannelApi
import com.melvinia.beacon.internal.chat.model.StartChatBody
import com.melvinia.beacon.internal.chat.model.UserApi
import com.melvinia.beacon.internal.ui.model.BeaconAgent
import java.util.UUID
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/**
 * Serves the agents of each beacon and the chats of customers with an email; pages hold [pageSize]
 * events. An ended chat takes no more messages (410 `chat_ended`); a customer without an email can't
 * start one (422 `email_missing`).
 */
class ChatServer(
    private val agents: Map<String, List<BeaconAgent>>,
    private val emails: Map<String, String>,
    private val pageSize: Int = 2
) : Dispatcher() {

    private class Chat(val id: String, val userId: String, var state: String = "active") {
        val events = mutableListOf<ChatEventApi>()
    }

    private val gson = Gson()
    private val chats = HashMap<String, Chat>()
    private val secret = UUID.randomUUID().toString().toByteArray()
    private val server = MockWebServer().also { it.setDispatcher(this) }

    /** The base URL to point the SDK at. */
    fun url() = server.url("/").toString()

    fun stop() = server.shutdown()

    /** The realtime signature of a channel subscription. */
    fun sign(socketId: String, channelName: String): String =
        Mac.getInstance("HmacSHA256").run {
            init(SecretKeySpec(secret, algorithm))
            doFinal("$socketId:$channelName".toByteArray())
        }.joinToString("") { "%02x".format(it) }

    @Synchronized
    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl
        val path = url.pathSegments()
        if (path[0] == "beacons") return agents[path[1]]?.let { ok(AgentsApi(it)) } ?: error(404, "unknown_beacon")
        if (path[0] == "realtime") {
            val form = HttpUrl.parse("http://form/?" + request.body.readUtf8())!!
            val channel = form.queryParameter("channel_name")!!
            return ok(mapOf(channel to RealtimeChannelApi(sign(form.queryParameter("socket_id")!!, channel))))
        }
        if (request.method == "PUT" && path.size == 2) {
            val body = gson.fromJson(request.body.readUtf8(), StartChatBody::class.java)
            if (emails[body.userId] == null) return error(422, "email_missing")
            val chat = Chat(path[1], body.userId).also { chats[it.id] = it }
            chat.events += body.events
            chat.events += ChatEventApi(UUID.randomUUID().toString(), "message", body.message)
            return ok(envelope(chat))
        }
        val chat = chats[path[1]] ?: return error(404, "chat_not_found")
        val action = "${request.method} ${path.getOrNull(2)}"
        if (chat.state == "ended" && action in setOf("PUT messages", "POST attachments", "POST end")) {
            return error(410, "chat_ended")
        }
        return when (action) {
            "GET null" -> ok(envelope(chat))
            "PUT messages" -> {
                val body = gson.fromJson(request.body.readUtf8(), AddMessageBody::class.java)
                chat.events += ChatEventApi(path[3], "message", body.message)
                ok(envelope(chat))
            }
            "POST attachments" -> {
                val boundary = request.getHeader("Content-Type").substringAfter("boundary=")
                val part = request.body.readString(Charsets.ISO_8859_1).split("--$boundary")[1]
                val bytes = part.substringAfter("\r\n\r\n").removeSuffix("\r\n").toByteArray(Charsets.ISO_8859_1)
                val name = part.substringAfter("filename=\"").substringBefore('"')
                ok(ChatEventApi(UUID.randomUUID().toString(), "attachment", name, bytes.size.toLong()).also { chat.events += it })
            }
            "GET events" -> if (path.size == 4) {
                chat.events.find { it.id == path[3] }?.let { ok(it) } ?: error(404, "event_not_found")
            } else {
                val page = url.queryParameter("page")!!.toInt()
                val pages = maxOf(1, (chat.events.size + pageSize - 1) / pageSize)
                ok(ChatEventsPageApi(chat.events.drop((page - 1) * pageSize).take(pageSize), PaginationApi(page, pages)))
            }
            "POST end" -> {
                chat.state = "ended"
                chat.events += ChatEventApi(UUID.randomUUID().toString(), "chat_ended", null)
                ok(envelope(chat))
            }
            "POST closed" -> {
                chat.events += ChatEventApi(UUID.randomUUID().toString(), "beacon_closed", null)
                ok(UserApi(chat.userId, emails[chat.userId]))
            }
            "GET count" -> ok(ChatCountApi(mapOf(chat.id to chat.events.size.toLong())))
            else -> error(404, "not_found")
        }
    }

    private fun envelope(chat: Chat) = ChatEnvelopeApi(chat.id, chat.state)

    private fun ok(body: Any) = MockResponse().setBody(gson.toJson(body))

    private fun error(status: Int, code: String) =
        MockResponse().setResponseCode(status).setBody(gson.toJson(mapOf("error" to code)))
}
