package com.melvinia.beacon.a.a.a

/**
 * The help bot: it takes over after a failure the user can retry.
 */
internal class c(private val chatState: b) {

    /** Leaves the chat idle, which tells the chat state's listeners. */
    fun b() = chatState.l()
}
