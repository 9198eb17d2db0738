/*
 * Checks that analytics events reach the log only through the application. Logged events appear
 * under the Analytics tag, and a context whose application context isn't the VpnApplication logs
 * nothing.
 */
package com.dramevo.events

import android.content.ContextWrapper
import com.selvolio.android.VpnApplication
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class EventEmitterTest {

    private fun analyticsLog() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    @Test
    fun eventsReachTheApplicationsHandler() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        app.logAnalyticsEvent("OPENED")
        EventEmitter.log(app, "RATED", "5")
        // A value is appended after a colon, so "RATED" with "5" gives "RATED: 5".
        assertEquals(listOf("OPENED", "RATED: 5"), analyticsLog())
    }

    @Test
    fun eventsAreDroppedWhenTheApplicationIsNoProvider() {
        val app = RuntimeEnvironment.getApplication() as VpnApplication
        // getApplicationContext returns a plain wrapper, so the event finds no provider and is
        // dropped.
        val plain = object : ContextWrapper(app) {
            override fun getApplicationContext() = ContextWrapper(app)
        }
        plain.logAnalyticsEvent("LOST")
        assertTrue(analyticsLog().isEmpty())
    }
}
