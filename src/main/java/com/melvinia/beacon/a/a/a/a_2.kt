/*
 * Maps a Throwable from the chat layer to one of three reactions: a state change on chatState, a
 * call to helpBot.b(), or the caller's error callback. The three entry points differ in which
 * cases they handle.
 */
package com.melvinia.beacon.a.a.a

import com.melvinia.beacon.a.a.e.d
import com.melvinia.beacon.a.b.d.g

import java.io.IOException

import timber.log.Timber

internal class a_2(
    private val chatState: b,
    private val helpBot: c
) {

    private fun a() {
        helpBot.b()
    }

    fun a(
        exception: Throwable,
        unrecoverableError: (g.b) -> Unit
    ) {
        when (exception) {
            is com.melvinia.beacon.internal.chat.api.c -> {
                when {
                    // If b() holds, chatState.k() stores MISSING_EMAIL and notifies its listeners;
                    // otherwise helpBot.b() runs.
                    exception.b() -> chatState.k()
                    else -> a()
                }
            }
            is IOException -> a()
            else -> {
                // Only this overload escalates: types other than the API exception and IOException
                // go to the callback, wrapped by d.a_2.
                unrecoverableError(d.a_2(exception))
            }
        }
    }

    fun a(exception: Throwable): Boolean {
        // Returns true only when the API exception's a() holds, after the chat is finished as
        // AGENT_END_CHAT; anything else is logged at debug level and returns false.
        return when (exception) {
            is com.melvinia.beacon.internal.chat.api.c -> {
                when (exception.a()) {
                    true -> {
                        chatState.a(b.b_2.AGENT_END_CHAT)
                        true
                    }
                    else -> {
                        Timber.d(exception, "Ignored Error ${exception.message}")
                        false
                    }
                }
            }
            else -> {
                Timber.d(exception, "Ignored Error ${exception.message}")
                false
            }
        }
    }

    fun b(exception: Throwable) {
        // Makes the same a() check but returns nothing. IOException also reaches helpBot.b(), and
        // unknown types are dropped without logging.
        when (exception) {
            is com.melvinia.beacon.internal.chat.api.c -> {
                when (exception.a()) {
                    true -> chatState.a(b.b_2.AGENT_END_CHAT)
                    else -> a()
                }
            }
            is IOException -> a()
            else -> {
                // Ignore anything that we can't handle.
            }
        }
    }
}
