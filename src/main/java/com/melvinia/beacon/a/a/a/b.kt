/*
 * Moves a chat through the states in c, storing the current state and the end reason in the
 * datastore passed in and telling registered a_2 listeners of each change. Every transition method
 * writes to the datastore first and then calls one listener method on each listener, in the order
 * the listeners were added. The query methods read the datastore on every call and keep no copy of
 * the state.
 */
package com.melvinia.beacon.a.a.a

import com.melvinia.beacon.internal.chat.model.UserApi

internal class b(private val chatDatastore: com.melvinia.beacon.a.a.b.a_2) {

    internal enum class c {
        IDLE,
        INITIAL,
        MISSING_EMAIL,
        CREATED,
        AWAITING_AGENT,
        STARTED,
        FINISHED
    }

    internal enum class b_2 {
        USER_END_CHAT,
        USER_END_CHAT_UNASSIGNED,
        AGENT_END_CHAT,
        STALE_UNASSIGNED,
        STALE_USER_ACTIVITY,
        NOT_FINISHED
    }

    /**
     * Each transition calls one of these methods: e for AWAITING_AGENT, a(agent) for STARTED,
     * a(reason) for FINISHED, c for INITIAL, d for CREATED, a() for IDLE and b for MISSING_EMAIL.
     */
    internal interface a_2 {
        fun e()
        fun a(agent: UserApi)
        fun a(reason: b.b_2)
        fun b()
        fun c()
        fun d()
        fun a()
    }

    fun k() {
        chatDatastore.a(c.MISSING_EMAIL)
        a.forEach { it.b() }
    }

    private val a: MutableList<a_2> = mutableListOf()

    /**
     * True for CREATED, AWAITING_AGENT or STARTED; it reads the datastore up to three times.
     */
    fun f() =
        chatDatastore.a() == c.CREATED ||
        chatDatastore.a() == c.STARTED ||
        chatDatastore.a() == c.AWAITING_AGENT

    fun g() = chatDatastore.a() == c.FINISHED

    fun h() = chatDatastore.a() == c.INITIAL

    fun i() = chatDatastore.a() == c.MISSING_EMAIL

    fun j() = chatDatastore.a() == c.STARTED

    fun c_2() {
        a.clear()
    }

    /**
     * Duplicates are not checked, so a listener added twice gets every callback twice until c_2()
     * clears the list.
     */
    fun a(listener: a_2) {
        a.add(listener)
    }

    fun d(): b_2 = chatDatastore.c()

    fun a() {
        chatDatastore.a(c.AWAITING_AGENT)
        a.forEach { it.e() }
    }

    fun a(agent: UserApi) {
        chatDatastore.a(c.STARTED)
        a.forEach { it.a(agent) }
    }

    fun a(reason: b_2) {
        chatDatastore.a(c.FINISHED)
        chatDatastore.a(reason)
        a.forEach { it.a(reason) }
    }

    /**
     * Resets the stored reason to NOT_FINISHED before returning the chat to INITIAL.
     */
    fun e() {
        chatDatastore.a(b_2.NOT_FINISHED)
        chatDatastore.a(c.INITIAL)
        a.forEach { it.c() }
    }

    fun b() {
        chatDatastore.a(c.CREATED)
        a.forEach { it.d() }
    }

    fun l() {
        chatDatastore.a(c.IDLE)
        a.forEach { it.a() }
    }
}
