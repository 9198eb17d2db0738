/*
 * Starts Koin with beaconModule, a base URL and a beacon id, then resolves the repository, a_2 and
 * d to show the graph builds. The assertSame checks show that d holds the same ChatStore and
 * BeaconDatastore instances Koin hands out.
 */
package com.melvinia.beacon.internal.ui.inject.modules

import com.melvinia.beacon.BeaconDatastore
import com.melvinia.beacon.a.a.a.a_2
import com.melvinia.beacon.a.b.c.d
import com.melvinia.beacon.internal.chat.api.ChatRepository
import org.junit.After
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.melvinia.beacon.a.a.b.a_2 as ChatStore

@RunWith(RobolectricTestRunner::class)
class BeaconModuleTest {

    /**
     * stopKoin runs after the test so that a later startKoin does not meet a running context.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun koinCreatesTheChatClasses() {
        val koin = startKoin {
            properties(mapOf(BEACON_BASE_URL to "http://localhost/", BEACON_ID to "b1"))
            modules(beaconModule(RuntimeEnvironment.getApplication()))
        }.koin
        koin.get<ChatRepository>()
        koin.get<a_2>()
        val push = koin.get<d>()
        assertSame(koin.get<ChatStore>(), push.chatDatastore)
        assertSame(koin.get<BeaconDatastore>(), push.datastore)
    }
}
