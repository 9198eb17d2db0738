/*
 * A Retrofit interface in which each method returns an unexecuted Call that the caller runs.
 * Placeholders in each path are filled from the @Path arguments, and the paths have no leading
 * slash, so they resolve under the base URL's own path. Every call except availableAgents sends
 * the caller's token in the Authorization header. The header value is sent exactly as given, so
 * any scheme prefix must already be part of the string. Gson decodes each response body into the
 * model type named in the Call.
 */
package com.melvinia.beacon.internal.chat.api

import com.melvinia.beacon.internal.chat.model.AddMessageBody
import com.melvinia.beacon.internal.chat.model.AgentsApi
import com.melvinia.beacon.internal.chat.model.ChatCountApi
import com.melvinia.beacon.internal.chat.model.ChatEnvelopeApi
import com.melvinia.beacon.internal.chat.model.ChatEventApi
import com.melvinia.beacon.internal.chat.model.ChatEventsPageApi
import com.melvinia.beacon.internal.chat.model.RealtimeChannelApi
import com.melvinia.beacon.internal.chat.model.StartChatBody
import com.melvinia.beacon.internal.chat.model.UserApi
import okhttp3.MultipartBody
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The chat server's endpoints, relative to the base URL setting.
 */
internal interface ChatApiService {
    /**
     * The body is sent as multipart/form-data with one part, such as the part named `file` that
     * AttachmentHelper.toMultipartBodyPart builds from a content Uri.
     */
    @Multipart
    @POST("chats/{chatId}/attachments")
    fun addAttachments(
        @Header("Authorization") bearerToken: String,
        @Path("chatId") chatId: String,
        @Part file: MultipartBody.Part
    ): Call<ChatEventApi>

    /**
     * The caller chooses messageId, which goes into the path; AddMessageBody also has a field for
     * it.
     */
    @PUT("chats/{chatId}/messages/{messageId}")
    fun addMessage(
        @Header("Authorization") bearerToken: String,
        @Path("chatId") chatId: String,
        @Path("messageId") messageId: String,
        @Body body: AddMessageBody
    ): Call<ChatEnvelopeApi>

    /**
     * A PUT to a chat id that the caller supplies.
     */
    @PUT("chats/{chatId}")
    fun startChat(
        @Header("Authorization") bearerToken: String,
        @Path("chatId") chatId: String,
        @Body body: StartChatBody
    ): Call<ChatEnvelopeApi>

    /**
     * The body is the form that createRealtimeAuthRequestBody builds from socket_id and
     * channel_name, and the answer is decoded as a map of string keys to RealtimeChannelApi.
     */
    @POST("realtime/auth")
    fun pusherAuth(@Header("Authorization") bearerToken: String, @Body body: RequestBody): Call<Map<String, RealtimeChannelApi>>

    @GET("chats/{chatId}/events/{eventId}")
    fun getChatEvent(
        @Header("Authorization") bearerToken: String,
        @Path("chatId") chatId: String,
        @Path("eventId") eventId: String
    ): Call<ChatEventApi>

    /**
     * Pages are numbered from 1. A caller fetching every event asks for page 1, 2 and so on while
     * PaginationApi.hasMore() holds; for example, page 2 of 3 has more, while page 3 of 3 does
     * not.
     */
    @GET("chats/{chatId}/events")
    fun getChatEvents(
        @Header("Authorization") bearerToken: String,
        @Path("chatId") chatId: String,
        @Query("page") page: Int
    ): Call<ChatEventsPageApi>

    @GET("chats/{chatId}")
    fun getChat(@Header("Authorization") bearerToken: String, @Path("chatId") chatId: String): Call<ChatEnvelopeApi>

    /**
     * This call has no token: it is addressed by beacon id and passes the installation id as a
     * query parameter.
     */
    @GET("beacons/{beaconId}/agents")
    fun availableAgents(@Path("beaconId") beaconId: String, @Query("installId") installId: String): Call<AgentsApi>

    /**
     * Both this POST and the next one send no body.
     */
    @POST("chats/{chatId}/end")
    fun endChat(@Header("Authorization") bearerToken: String, @Path("chatId") chatId: String): Call<ChatEnvelopeApi>

    @POST("chats/{chatId}/closed")
    fun sendBeaconClosedEvent(@Header("Authorization") bearerToken: String, @Path("chatId") chatId: String): Call<UserApi>

    /**
     * The answer's results map chat ids to counts.
     */
    @GET("chats/{chatId}/count")
    fun getCount(@Header("Authorization") bearerToken: String, @Path("chatId") chatId: String): Call<ChatCountApi>
}
