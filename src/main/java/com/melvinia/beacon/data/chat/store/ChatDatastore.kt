package com.melvinia.beacon.data.chat.store

/** The current chat and the token its calls are made with. */
interface ChatDatastore {
    fun accessToken(): String
    fun currentChatId(): String
}
