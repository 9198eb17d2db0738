/*
 * Checks b and the a_2 the second test calls policy, both resolved from Koin with beaconModule.
 * Each callback on the listener is recorded together with what ChatStore.a() returns at that
 * moment. Koin starts when each test instance is built and stops after each test. The listener
 * registers in init, before either test runs. Both tests compare the record to an exact list, so
 * any extra, missing or reordered callback fails them.
 */
package com.melvinia.beacon.a.a.a

import com.melvinia.beacon.a.b.d.g
import com.melvinia.beacon.internal.chat.model.UserApi
import com.melvinia.beacon.internal.ui.inject.modules.beaconModule
import java.io.IOException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.melvinia.beacon.a.a.b.a_2 as ChatStore
import com.melvinia.beacon.internal.chat.api.c as ApiError

@RunWith(RobolectricTestRunner::class)
class ChatStateTest {

    /**
     * startKoin fails while another context is running, so tearDown's stopKoin must run after
     * every test before the next test instance can be built.
     */
    private val koin = startKoin { modules(beaconModule(RuntimeEnvironment.getApplication())) }.koin
    private val state = koin.get<b>()
    private val calls = mutableListOf<String>()

    private fun log(call: String) {
        // Each entry is the callback's tag followed by the store value, for example "agent a1
        // STARTED".
        calls += "$call ${koin.get<ChatStore>().a()}"
    }

    init {
        state.a(object : b.a_2 {
            override fun e() = log("e")
            override fun a(agent: UserApi) = log("agent ${agent.id}")
            override fun a(reason: b.b_2) = log("end ${state.d()}")
            override fun b() = log("b")
            override fun c() = log("c")
            override fun d() = log("d")
            override fun a() = log("a")
        })
    }

    @After
    fun tearDown() = stopKoin()

    @Test
    fun stateMovesAndCallsItsListeners() {
        assertTrue(state.h())
        state.b()
        state.a()
        state.a(UserApi("a1", null))
        assertTrue(state.j() && state.f())
        state.a(b.b_2.USER_END_CHAT)
        assertTrue(state.g() && !state.f())
        state.e()
        assertEquals(b.b_2.NOT_FINISHED, state.d())
        state.k()
        assertTrue(state.i())
        state.l()
        // The entries are in the order the callbacks fired.
        val expected = listOf(
            "d CREATED", "e AWAITING_AGENT", "agent a1 STARTED", "end USER_END_CHAT FINISHED",
            "c INITIAL", "b MISSING_EMAIL", "a IDLE"
        )
        assertEquals(expected, calls)
        // Once c_2() has run, a further b() must add no entry, so the list still equals expected.
        state.c_2()
        state.b()
        assertEquals(expected, calls)
    }

    @Test
    fun errorPolicySendsEachFailureOnItsWay() {
        val policy = koin.get<a_2>()
        val errors = mutableListOf<g.b>()
        policy.a(ApiError(422, "email_missing")) { errors += it }
        assertTrue(policy.a(ApiError(410, "chat_ended")))
        assertTrue(state.g() && state.d() == b.b_2.AGENT_END_CHAT)
        assertFalse(policy.a(IOException()))
        policy.a(IOException()) { errors += it }
        policy.a(ApiError(500, null)) { errors += it }
        // The one-argument call that returned false adds nothing here. The 422, IOException and
        // 500 failures appear only as listener entries and never reach errors.
        assertEquals(listOf("b MISSING_EMAIL", "end AGENT_END_CHAT FINISHED", "a IDLE", "a IDLE"), calls)
        val bug = IllegalStateException()
        policy.a(bug) { errors += it }
        assertEquals(listOf(g.b(bug)), errors)
    }
}
