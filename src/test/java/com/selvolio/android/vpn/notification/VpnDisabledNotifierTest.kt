/*
 * Follows the notice that VpnRestarter posts when it runs with a reason. The test checks its three
 * texts, the two ways it starts EnableVpnService, and the Analytics entries logged when it is
 * shown and cleared.
 */
package com.selvolio.android.vpn.notification

import android.app.NotificationManager
import android.content.ComponentName
import android.os.Looper
import android.widget.Button
import com.selvolio.android.R
import com.selvolio.android.features.webapps.background.texts
import com.selvolio.android.shared.data.Config
import com.selvolio.android.vpn.CharonVpnService
import com.selvolio.android.vpn.background.EnableVpnService
import com.selvolio.android.vpn.background.VpnRestarter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class VpnDisabledNotifierTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun withoutConsentTheNoticeEnablesTheVpnOrIsCleared() {
        VpnRestarter.run(app, "VPN revoked")
        val notice = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(474)
        assertEquals(listOf("Protect your connection", "Selvolio is off: your connection is not protected.", "Switch Selvolio on"),
            notice.bigContentView.texts())

        // The content intent and the button each queue a start of the same service. The two queued
        // starts are read here in that order.
        notice.contentIntent.send()
        notice.bigContentView.apply(app, null).findViewById<Button>(R.id.core_notification_button).performClick()
        val enable = shadowOf(app).nextStartedService
        assertEquals(enable.component, shadowOf(app).nextStartedService.component)
        assertEquals(ComponentName(app, EnableVpnService::class.java), enable.component)
        // Running the queued start turns the VPN setting on and queues CharonVpnService next.
        Robolectric.buildService(EnableVpnService::class.java, enable).create().startCommand(0, 1)
        assertTrue(Config.getInstance(app).isVpnOn)
        assertEquals(ComponentName(app, CharonVpnService::class.java), shadowOf(app).nextStartedService.component)

        // The delete intent marks the notice as cleared. The looper is idled before the log is
        // read, so the cleared entry follows the shown one.
        notice.deleteIntent.send()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("VPN_DISABLED_NOTIFICATION_SHOWN", "VPN_DISABLED_NOTIFICATION_CLEARED"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg })
    }
}
