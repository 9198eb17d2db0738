/*
 * Exercises CharonVpnService with a real VpnStateService behind the bind. It checks the states and
 * errors the service reports, the gateway it logs for the native bridge, its foreground and
 * restart handling, and which apps its VPN builder routes. The @Before builds the state service
 * and records its state on each listener call, so states holds every change a test causes.
 * Services don't run on their own here: runStartedService builds one from the next queued start
 * intent, and await idles the main looper until a condition holds.
 */
package com.selvolio.android.vpn

import android.content.ComponentName
import android.content.Intent
import android.content.pm.IPackageManager
import android.os.Looper
import com.selvolio.android.VpnApplication
import com.selvolio.android.shared.data.Config
import com.selvolio.android.shared.data.Installation
import com.selvolio.android.shared.data.resources.VpnType
import com.selvolio.android.vpn.VpnErrorState.*
import com.selvolio.android.vpn.VpnState.*
import com.selvolio.android.vpn.background.EnableVpnService
import com.selvolio.android.vpn.helper.BrowserAppsLister
import com.selvolio.android.vpn.helper.DisallowedAppsLister
import com.selvolio.android.vpn.imc.RemediationInstruction
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowVpnService
import org.robolectric.util.ReflectionHelpers
import java.io.File

@RunWith(RobolectricTestRunner::class)
class CharonVpnServiceTest {
    private val app = RuntimeEnvironment.getApplication() as VpnApplication
    private val states = mutableListOf<VpnState>()
    private lateinit var stateService: VpnStateService

    /** Android's part: binding VpnStateService connects to a real instance. */
    @Before
    fun bindStateService() {
        stateService = Robolectric.buildService(VpnStateService::class.java).create().get()
        // Appends the state as read at each callback. The exact list in the first test shows one
        // callback per change.
        stateService.registerListener { states.add(stateService.state) }
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, VpnStateService::class.java),
            ComponentName(app, VpnStateService::class.java), stateService.onBind(null))
    }

    /** Runs the service start that the app last asked Android for. */
    private fun runStartedService() =
        Robolectric.buildService(CharonVpnService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)

    /**
     * Idles the main looper before each check so that posted updates land. After five seconds the
     * check fails and reports the states and error seen so far.
     */
    private fun await(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (done()) return
            check(System.currentTimeMillis() < end) { "states $states, error ${stateService.errorState}" }
            Thread.sleep(10)
        }
    }

    @Test
    fun connectsThroughTheNativeBridgeAndDisconnects() {
        Config.getInstance(app).write(app, "region", "Japan")
        CharonVpnService.start(app)
        val vpn = runStartedService()
        await { stateService.state == CONNECTED }
        // The line carries the Japan region's gateway, the installation id as the user and one
        // trusted certificate.
        assertEquals(listOf("initiating ikev2-eap to jp.vpn.example as ${Installation.getInstance(app).id()}, 1 trusted certificate(s)"),
            ShadowLog.getLogsForTag("charon").map { it.msg })

        vpn.get().onStartCommand(Intent(app, CharonVpnService::class.java).putExtra(CharonVpnService.DISCONNECT_VPN, true), 0, 2)
        await { stateService.state == DISABLED }
        assertEquals(listOf(CONNECTING, CONNECTED, DISCONNECTING, DISABLED), states)
        // Errors reported during teardown are dropped.
        vpn.get().updateStatus(CharonVpnService.STATE_AUTH_ERROR)
        // This idles the looper once, so any posted error update has been applied before the
        // check.
        await { true }
        assertEquals(NO_ERROR, stateService.errorState)

        // With the default gateway forced, the next connection ignores the picked region.
        Config.getInstance(app).write(app, "force_default_gateway", true)
        ShadowLog.clear()
        // A plain start intent, as startId 3, reconnects the same service instance. The log was
        // cleared, so only this connection's line is compared.
        vpn.get().onStartCommand(Intent(app, CharonVpnService::class.java), 0, 3)
        await { stateService.state == CONNECTED }
        assertEquals(listOf("initiating ikev2-eap to gateway.vpn.example as ${Installation.getInstance(app).id()}, 1 trusted certificate(s)"),
            ShadowLog.getLogsForTag("charon").map { it.msg })
        vpn.destroy()
    }

    @Test
    fun runsInTheForegroundAndIsRestartedWhenDestroyedWhileOn() {
        // With a null prepare result no consent activity is needed, so EnableVpnService turns the
        // setting on directly.
        ShadowVpnService.setPrepareResult(null)
        Robolectric.buildService(EnableVpnService::class.java).startCommand(0, 1)
        assertTrue(Config.getInstance(app).isVpnOn)
        val vpn = runStartedService()
        await { stateService.state == CONNECTED }
        val notification = shadowOf(vpn.get()).lastForegroundNotification
        assertEquals("Selvolio", shadowOf(notification).contentTitle)
        assertEquals("vpn-running-channel", notification.channelId)

        // Clearing the queue first means the next started service is the one queued during
        // destroy, which is the restart.
        shadowOf(app).clearStartedServices()
        vpn.destroy()
        assertEquals(ComponentName(app, CharonVpnService::class.java), shadowOf(app).nextStartedService.component)
    }

    @Test
    fun nativeStatusAndInstructionsReachTheStateService() {
        File(app.filesDir, "installation").writeText("") // no user name for the native bridge
        CharonVpnService.start(app)
        val vpn = runStartedService()
        // The auth fails because of the empty installation file, so the error arrives while the
        // state is still CONNECTING.
        await { stateService.errorState == AUTH_FAILED }
        assertEquals(CONNECTING, stateService.state)

        val service = vpn.get()
        // Each pair is a native status and the error state it must produce. Each step waits for
        // its own error before sending the next status.
        for ((status, error) in listOf(4 to PEER_AUTH_FAILED, 5 to LOOKUP_FAILED, 6 to UNREACHABLE, 8 to GENERIC_ERROR)) {
            service.updateStatus(status)
            await { stateService.errorState == error }
        }
        service.updateStatus(CharonVpnService.STATE_CHILD_SA_UP)
        await { stateService.state == CONNECTED }
        // After the child SA goes down and an instruction arrives, the state returns to
        // CONNECTING. The instruction parses with no description, no header and no items.
        service.updateStatus(CharonVpnService.STATE_CHILD_SA_DOWN)
        service.addRemediationInstruction("<remediationinstructions><instruction><title>Update</title></instruction></remediationinstructions>")
        await { stateService.remediationInstructions.isNotEmpty() }
        assertEquals(CONNECTING, stateService.state)
        assertEquals(listOf(RemediationInstruction("Update", null, null, emptyList())), stateService.remediationInstructions)
        vpn.destroy()
    }

    @Test
    fun routesOnlyBrowsersForBrowserBasedAdblockElseKeepsTheDisallowedAppsOut() {
        // Android's part: a package service that knows every app.
        ShadowServiceManager.addBinderService("package", IPackageManager::class.java,
            ReflectionHelpers.createNullProxy(IPackageManager::class.java))
        app.getSharedPreferences("flags", 0).edit().putStringSet("disallowed_apps", setOf("com.flagged")).apply()
        Config.getInstance(app).write(app, "blacklisted_apps", setOf("com.picked"))
        // Built with create() only, so no connection starts. Each routed() call builds a new
        // BuilderAdapter and collects the per-app lines it logs.
        val service = Robolectric.buildService(CharonVpnService::class.java).create().get()
        fun routed(): List<String> {
            service.BuilderAdapter(service)
            // The lines are sorted so their order is not checked, and the log is cleared so each
            // call sees only its own lines.
            return ShadowLog.getLogsForTag("VPNService").map { it.msg }.sorted().also { ShadowLog.clear() }
        }
        val disallowed = (DisallowedAppsLister.list() + "com.flagged" + "com.picked").map { "blacklisting: $it" }.sorted()
        assertEquals(disallowed, routed())

        // The same code built as a browser-based ad-block app.
        app.resourceProvider = app.resourceProvider.copy(appType = VpnType.BROWSER_BASED_ADBLOCK)
        // Only the actual side is sorted, so this holds only while BrowserAppsLister.list() is
        // itself in sorted order.
        assertEquals(BrowserAppsLister.list().map { "whitelisting: $it" }, routed())
        Config.getInstance(app).write(app, "simple_adblock_all_apps", true)
        // With simple_adblock_all_apps on, the browser-based build goes back to excluding the
        // disallowed apps.
        assertEquals(disallowed, routed())
    }
}
