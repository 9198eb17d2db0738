/*
 * Declares the SDK's chat calls as suspend functions, so callers run them from coroutines and get
 * decoded models back rather than Retrofit Calls. Some calls take a chat id; endChat,
 * getChatEvent, fetchAllChatEvents, getChatCount and sendBeaconClosedEvent take none.
 */
package com.melvinia.beacon.internal.chat.api

import com.melvinia.beacon.internal.chat.model.ChatAttachment
import com.melvinia.beacon.internal.chat.model.ChatEnvelopeApi
import com.melvinia.beacon.internal.chat.model.ChatEventApi
import com.melvinia.beacon.internal.chat.model.RealtimeChannelApi
import com.melvinia.beacon.internal.chat.model.UserApi
import com.melvinia.beacon.internal.ui.model.BeaconAgent
import com.melvinia.beacon.internal.ui.model.TimelineEvent

/**
 * The chat calls of the SDK; [ChatApiRepository] makes them against the chat server.
 */
internal interface ChatRepository {
    suspend fun uploadAttachment(chatId: String, attachment: ChatAttachment): ChatEventApi
    suspend fun sendMessage(chatId: String, messageId: String, message: String, attachments: List<ChatAttachment>): ChatEnvelopeApi
    /**
     * StartChatBody holds ChatEventApi values, and TimelineEvent.convertTimelineEventListForApi
     * maps these events to that type.
     */
    suspend fun startChat(chatId: String, message: String, events: List<TimelineEvent>, userId: String): ChatEnvelopeApi
    suspend fun authenticateRealtimeChannel(socketId: String, channelName: String): Map<String, RealtimeChannelApi>
    suspend fun getChatEvent(eventId: String): ChatEventApi
    /**
     * Returns one flat list, whereas the matching endpoint in ChatApiService answers page by page.
     */
    suspend fun fetchAllChatEvents(): List<ChatEventApi>
    suspend fun getChat(chatId: String): ChatEnvelopeApi
    suspend fun getAvailableAgents(): List<BeaconAgent>
    suspend fun endChat(): ChatEnvelopeApi
    suspend fun sendBeaconClosedEvent(): UserApi
    /**
     * The type is Long, the same as the values of ChatCountApi.results.
     */
    suspend fun getChatCount(): Long
}
