package com.melvinia.beacon.internal.chat.api

/**
 * An error answer of the chat server: its HTTP status and the error code of its body.
 */
internal class c(val status: Int, private val error: String?) : Exception("HTTP $status: $error") {

    /** The chat has ended. */
    fun a() = error == "chat_ended"

    /** The server needs the customer's email. */
    fun b() = error == "email_missing"
}
