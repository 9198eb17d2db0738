/*
 * Runs ChatRepository, as Koin wires it, over HTTP: one test uses a local ChatServer and the other
 * a MockWebServer with a paging dispatcher. repository() points the base-URL property at the
 * chosen server and sets chat "c1" with "t1" on a_2 before it returns. Koin stays up until
 * tearDown stops it along with the ChatServer. The first test walks one chat from start to end, so
 * each call relies on the server state the earlier calls leave behind.
 */
package com.melvinia.beacon.internal.chat.api

import android.net.Uri
import com.melvinia.beacon.a.a.b.a_2
import com.melvinia.beacon.internal.chat.model.ChatAttachment
import com.melvinia.beacon.internal.ui.inject.modules.BEACON_BASE_URL
import com.melvinia.beacon.internal.ui.inject.modules.BEACON_ID
import com.melvinia.beacon.internal.ui.inject.modules.beaconModule
import com.melvinia.beacon.internal.ui.model.BeaconAgent
import com.melvinia.beacon.internal.ui.model.TimelineEvent
import com.melvinia.beacon.server.ChatServer
import java.io.File
import kotlinx.coroutines.runBlocking
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ChatApiRepositoryTest {

    /**
     * The server knows one beacon, b1, with agent Ann, and one user, u1. repository() uses b1 as
     * its beacon id.
     */
    private val server = ChatServer(mapOf("b1" to listOf(BeaconAgent("a1", "Ann"))), mapOf("u1" to "u1@example.org"))

    private fun repository(url: String = server.url()): ChatRepository {
        val koin = startKoin {
            properties(mapOf(BEACON_BASE_URL to url, BEACON_ID to "b1"))
            modules(beaconModule(RuntimeEnvironment.getApplication()))
        }.koin
        koin.get<a_2>().setChat("c1", "t1")
        return koin.get()
    }

    @After
    fun tearDown() {
        stopKoin()
        server.stop()
    }

    @Test
    fun chatRunsAgainstTheServer() = runBlocking {
        val repo = repository()
        // u2 has no entry in the server's user map, so starting the chat fails with a c whose b()
        // is true.
        assertTrue((runCatching { repo.startChat("c1", "Hi", emptyList(), "u2") }.exceptionOrNull() as c).b())
        repo.startChat("c1", "Hello", listOf(TimelineEvent("t", "page", "Pricing")), "u1")
        repo.sendMessage("c1", "m1", "One", emptyList())
        repo.sendMessage("c1", "m2", "Two", emptyList())
        val file = File.createTempFile("log", ".txt").apply { writeText("12345") }
        assertEquals(5L, repo.uploadAttachment("c1", ChatAttachment("log.txt", Uri.fromFile(file))).size)
        // The timeline event comes first, then the messages in send order, then the upload.
        // getChatCount later counts these same five.
        assertEquals(listOf("Pricing", "Hello", "One", "Two", "log.txt"), repo.fetchAllChatEvents().map { it.body })
        assertEquals("Two", repo.getChatEvent("m2").body)
        assertEquals("active", repo.getChat("c1").state)
        assertEquals(5L, repo.getChatCount())
        assertEquals(listOf("Ann"), repo.getAvailableAgents().map { it.name })
        assertEquals(server.sign("s1", "private-c1"), repo.authenticateRealtimeChannel("s1", "private-c1")["private-c1"]!!.auth)
        assertEquals("ended", repo.endChat().state)
        // A second endChat on the ended chat must throw a c whose a() is true.
        assertTrue((runCatching { repo.endChat() }.exceptionOrNull() as c).a())
        assertEquals("u1", repo.sendBeaconClosedEvent().id)
        server.stop()
        // With the server down, getAvailableAgents returns an empty list instead of throwing.
        assertTrue(repo.getAvailableAgents().isEmpty())
    }

    @Test
    fun pagingFollowsTheServersPage() {
        val pages = MockWebServer()
        pages.setDispatcher(object : Dispatcher() {
            // Each response uses the requested page in its id and reports page+1 of 4. The !!
            // fails any request that has no page parameter.
            override fun dispatch(request: RecordedRequest) = request.requestUrl.queryParameter("page")!!.toInt().let {
                MockResponse().setBody("""{"results":[{"id":"e$it"}],"pagination":{"page":${it + 1},"pages":4}}""")
            }
        })
        val events = runBlocking { repository(pages.url("/").toString()).fetchAllChatEvents() }
        // Request page=1 answers page 2 of 4, so the repository next asks for page=3. That request
        // answers page 4 of 4 and ends paging, so pages 2 and 4 are never requested.
        assertEquals(listOf("e1", "e3"), events.map { it.id })
        pages.shutdown()
    }
}
