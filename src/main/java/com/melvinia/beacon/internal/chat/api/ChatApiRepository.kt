/*
 * Wraps the chat HTTP service in suspend calls, attaching a bearer header built from the chat
 * datastore's access token to most requests. Most calls await the Retrofit response and pass it
 * through getOrThrow. The agent lookup instead uses awaitResult and falls back to an empty list.
 * Several calls read the chat id from the datastore's current chat rather than taking it as a
 * parameter, so that value must be set before they run.
 */
package com.melvinia.beacon.internal.chat.api

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.data.chat.store.ChatDatastore
import com.melvinia.beacon.internal.chat.extensions.getOrThrow
import com.melvinia.beacon.internal.chat.model.AddMessageBody
import com.melvinia.beacon.internal.chat.model.ChatAttachment
import com.melvinia.beacon.internal.chat.model.ChatEnvelopeApi
import com.melvinia.beacon.internal.chat.model.ChatEventApi
import com.melvinia.beacon.internal.chat.model.RealtimeChannelApi
import com.melvinia.beacon.internal.chat.model.StartChatBody
import com.melvinia.beacon.internal.chat.model.UserApi
import com.melvinia.beacon.internal.chat.model.createRealtimeAuthRequestBody
import com.melvinia.beacon.internal.ui.common.AttachmentHelper
import com.melvinia.beacon.internal.ui.model.BeaconAgent
import com.melvinia.beacon.internal.ui.model.TimelineEvent
import java.io.FileNotFoundException
import ru.gildor.coroutines.retrofit.awaitResponse
import ru.gildor.coroutines.retrofit.awaitResult
import ru.gildor.coroutines.retrofit.getOrNull

internal class ChatApiRepository(
  private val datastore: BeaconDatastore,
  private val chatApiService: ChatApiService,
  private val chatDatastore: ChatDatastore,
  private val attachmentHelper: AttachmentHelper
) : ChatRepository {
  /**
   * Event paging starts here, so fetchAllChatEvents always requests page 1 first.
   */
  private val startPage = 1
  /**
   * Recomputed on each access, so a token change in the datastore takes effect on the next
   * request.
   */
  private val bearerToken: String
    get() = "Bearer ${chatDatastore.accessToken()}"

  @Throws(FileNotFoundException::class)
  override suspend fun uploadAttachment(
    chatId: String,
    attachment: ChatAttachment
  ): ChatEventApi {
    // The early return inside let means the elvis branch runs only when localUri is null, throwing
    // before any network call is made.
    attachment.localUri?.let { uri ->
      return chatApiService.addAttachments(
        bearerToken,
        chatId,
        attachmentHelper.toMultipartBodyPart(uri, attachment.name)
      ).awaitResponse().getOrThrow()
    } ?: throw FileNotFoundException()
  }

  override suspend fun sendMessage(
    chatId: String,
    messageId: String,
    message: String,
    attachments: List<ChatAttachment>
  ): ChatEnvelopeApi {
    // The same messageId goes into both the request path and the body.
    return chatApiService.addMessage(
      bearerToken = bearerToken,
      chatId = chatId,
      messageId = messageId,
      body = AddMessageBody(messageId, message, attachments)
    ).awaitResponse().getOrThrow()
  }

  override suspend fun startChat(
    chatId: String,
    message: String,
    events: List<TimelineEvent>,
    userId: String
  ): ChatEnvelopeApi {
    // Timeline events are converted to their API form before they are placed in the body.
    return chatApiService.startChat(
      bearerToken = bearerToken,
      chatId = chatId,
      body = StartChatBody(
        message,
        TimelineEvent.convertTimelineEventListForApi(events),
        emptyList(),
        userId
      )
    ).awaitResponse().getOrThrow()
  }

  override suspend fun authenticateRealtimeChannel(
    socketId: String,
    channelName: String
  ): Map<String, RealtimeChannelApi> {
    return chatApiService.pusherAuth(
      bearerToken,
      createRealtimeAuthRequestBody(
        socketId,
        channelName
      )
    ).awaitResponse().getOrThrow()
  }

  override suspend fun getChatEvent(eventId: String): ChatEventApi {
    return chatApiService.getChatEvent(bearerToken, chatDatastore.currentChatId(), eventId).awaitResponse().getOrThrow()
  }

  override suspend fun fetchAllChatEvents(): List<ChatEventApi> {
    return loadAllChatEvents(startPage, mutableListOf())
  }

  override suspend fun getChat(chatId: String): ChatEnvelopeApi {
    return chatApiService.getChat(bearerToken, chatId).awaitResponse().getOrThrow()
  }

  /**
   * This call sends no bearer token and uses the beacon and install ids instead; a failed call or
   * null agents both yield an empty list.
   */
  override suspend fun getAvailableAgents(): List<BeaconAgent> {
    return chatApiService.availableAgents(
      datastore.beaconId,
      datastore.installId
    ).awaitResult().getOrNull()?.agents ?: emptyList()
  }

  override suspend fun endChat(): ChatEnvelopeApi {
    return chatApiService.endChat(bearerToken, chatDatastore.currentChatId()).awaitResponse().getOrThrow()
  }

  override suspend fun sendBeaconClosedEvent(): UserApi {
    return chatApiService.sendBeaconClosedEvent(bearerToken, chatDatastore.currentChatId()).awaitResponse().getOrThrow()
  }

  /**
   * Looks up the count in the results map under the current chat id; if that key is missing, the
   * result is 0.
   */
  override suspend fun getChatCount(): Long {
    return chatApiService
      .getCount(bearerToken, chatDatastore.currentChatId())
      .awaitResponse()
      .getOrThrow()
      .results[chatDatastore.currentChatId()] ?: 0
  }

  // Fetches page after page, collecting all events until the last page is reached
  private tailrec suspend fun loadAllChatEvents(
    page: Int,
    events: MutableList<ChatEventApi>
  ): List<ChatEventApi> {
    // Each page request reads the current chat id again.
    val response = chatApiService.getChatEvents(
      bearerToken,
      chatDatastore.currentChatId(),
      page
    ).awaitResponse().getOrThrow()

    val loadedEvents = response.results
    events.addAll(loadedEvents)

    // For example, if pages 1, 2 and 3 are fetched and page 3 reports no more, three requests are
    // made and the events stay in page order.
    if (!response.pagination.hasMore()) return events
    // The next page comes from the response's page number, and tailrec turns the recursion into a
    // loop, so long histories do not grow the stack.
    return loadAllChatEvents(response.pagination.page + 1, events)
  }
}
