/*
 * Launches MainActivity through the manifest's launcher intent inside the real VpnApplication.
 * Each test then drives the screen as a user would: giving consent, switching the VPN, showing
 * errors, scrolling the bottom cards, picking regions and opening checklists. The field
 * initializers give each test a fresh controller, with VpnStateService bound to a real instance
 * and the onboarding settings cleared. Results that arrive later are awaited by polling the status
 * texts while idling the main looper. Started activities and services are read from the shadow
 * app's queues, and each read removes the entry it returns.
 */
package com.selvolio.android

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.*
import android.widget.*
import com.dramevo.onboarding.*
import com.dramevo.rating.util.RatingPromptSettings
import com.selvolio.android.features.checklists.*
import com.selvolio.android.features.main.MainActivity
import com.selvolio.android.shared.data.Config
import com.selvolio.android.shared.data.resources.VpnType
import com.selvolio.android.shared.helper.extensions.toDp
import com.selvolio.android.vpn.*
import com.selvolio.android.vpn.VpnErrorState.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.time.Duration

/** Starts the app as Android does: the manifest's launcher activity, through the real Application. */
@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    private val app = RuntimeEnvironment.getApplication() as VpnApplication
    private val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    private val controller = run {
        // Android's part: binding VpnStateService reaches a real instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(app, VpnStateService::class.java),
            ComponentName(app, VpnStateService::class.java),
            Robolectric.buildService(VpnStateService::class.java).create().get().onBind(null))
        // A first start: no onboarding settings kept from an earlier test.
        OnboardingSettings::class.java.getDeclaredField("sdkSettings").apply { isAccessible = true }.set(null, null)
        // setup() takes the activity through create, start, resume and becoming visible, so the
        // screen is laid out before any test line runs.
        Robolectric.buildActivity(MainActivity::class.java, launch).setup()
    }
    private val screen = controller.get()
    private val looper = shadowOf(Looper.getMainLooper())

    private fun view(id: Int): View = screen.findViewById(id)
    private fun click(id: Int) = view(id).performClick()
    private fun text(id: Int) = (view(id) as TextView).text.toString()
    private fun vpnOn() = Config.getInstance(app).isVpnOn
    private fun lastService() = shadowOf(app).allStartedServices.last()
    /**
     * Robolectric runs no service on its own. This builds CharonVpnService from the last start
     * intent the app sent and runs it as startId 1.
     */
    private fun runVpn() = Robolectric.buildService(CharonVpnService::class.java, lastService()).create().startCommand(0, 1)
    /**
     * Each call removes the activity it returns, so tests that need a later activity first call
     * this once to drop the onboarding.
     */
    private fun started() = shadowOf(app).nextStartedActivity.component!!.className
    private fun string(id: Int) = screen.getString(id)
    private fun errorReports() = ShadowLog.getLogsForTag("Analytics").count { it.msg == "VPN_CONNECTION_ERROR" }

    /** Waits until the screen shows [shown]. */
    private fun await(shown: String) {
        // Gives up after five seconds, when check throws and fails the test. Both the status text
        // and the action text are compared because the expected text may appear in either.
        val end = System.currentTimeMillis() + 5000
        while (shown != text(R.id.status_text_view) && shown != text(R.id.action_text)) {
            check(System.currentTimeMillis() < end)
            Thread.sleep(10)
            looper.idle()
        }
    }

    @Test
    fun launcherShowsTheMainScreenOnboardingAndSchedulesRating() {
        assertEquals(MainActivity::class.java.name, launch.component!!.className)
        assertTrue(view(R.id.enable_vpn).isShown)
        assertEquals(DataCollectionOnboardingActivity::class.java.name, started())
        assertTrue(RatingPromptSettings(app).shouldShowAtTimestamp > System.currentTimeMillis())

        val regions = view(R.id.available_region_holder) as ViewGroup
        println("${text(R.id.title_holder)}: main screen up")
        println("VPN: ${text(R.id.status_text_view)}")
        println("Regions: ${(0 until regions.childCount).joinToString { (regions.getChildAt(it) as TextView).text }}")
    }

    @Test
    fun enableAsksConsentThenSwitchesTheVpnOnAndOff() {
        started() // the onboarding
        click(R.id.enable_vpn)
        assertFalse(vpnOn())
        // The click started the consent activity. Answering that same intent with RESULT_OK is
        // what turns the VPN setting on.
        shadowOf(screen).receiveResult(shadowOf(app).nextStartedActivity, Activity.RESULT_OK, null)
        assertTrue(vpnOn())
        val vpn = runVpn()
        await("Connected")
        click(R.id.enable_vpn)
        assertFalse(vpnOn())
        // Hands the newest start intent, sent by the second click, to the running service as
        // startId 2.
        vpn.withIntent(lastService()).startCommand(0, 2)
        await("Disconnected")
        vpn.destroy()
    }

    @Test
    fun nativeErrorIsShownAndReportedOnceAMinute() {
        File(app.filesDir, "installation").writeText("") // no user name: the native bridge fails the auth
        // A null prepare result means no consent activity is needed, so the click starts the
        // service directly.
        ShadowVpnService.setPrepareResult(null)
        click(R.id.enable_vpn)
        val vpn = runVpn()
        await(string(R.string.core_error_connecting_vpn))
        val errors = screen.errorController
        // NO_ERROR returns false. The status then reads the network-connection error on the error
        // background colour.
        assertFalse(errors.displayError(NO_ERROR))
        assertEquals(string(R.string.core_error_network_connection), text(R.id.status_text_view))
        assertEquals(app.resourceProvider.vpnUiColors.vpnErr, (view(android.R.id.content).background as ColorDrawable).color)

        assertTrue(errors.displayError(UNREACHABLE))
        assertEquals(1, errorReports())
        // Moving the last upload 60001 ms back puts it just over a minute ago, so the next error
        // is reported again and the count reaches 2.
        Config.getInstance(app).write(app, "last_error_upload_time", System.currentTimeMillis() - 60001)
        // Lollipop: Android gave no VPN interface after a null prepare.
        app.sendBroadcast(Intent("com.selvolio.ESTABLISH_NOTIFICATION"))
        looper.idle()
        errors.isBuildLollipopAndPrepareReturnNull = true
        errors.displayError(GENERIC_ERROR)
        assertEquals(2, errorReports())
        assertEquals(screen.getColor(R.color.core_status_error_text_color), (view(R.id.status_text_view) as TextView).currentTextColor)
        vpn.destroy()
    }

    @Test
    fun bottomCardsScrollPickARegionAndOpenChecklists() {
        val scroll = view(R.id.scroll_view) as ScrollView
        val showCard = view(R.id.show_card)
        // Android's part: the frame drawn after a scroll tells the scroll listeners.
        fun scrollTo(dp: Int) = scroll.scrollTo(0, toDp(dp, screen)).also {
            ReflectionHelpers.callInstanceMethod<Unit>(scroll.viewTreeObserver, "dispatchOnScrollChanged")
        }
        // The alpha values are exact for 100 dp. At 140 dp showCard is turned to 180 degrees.
        scrollTo(100)
        assertEquals(0.15f, view(R.id.dim).alpha)
        assertEquals(0.2f, view(R.id.vpn_screen_display_content).alpha, 0.001f)
        scrollTo(140)
        assertEquals(180f, showCard.rotation)
        // The card toggles: from the 140 dp position a tap scrolls back to the top, and from the
        // top a tap scrolls past 140 dp.
        showCard.performClick()
        assertEquals(0, scroll.scrollY)
        scrollTo(0)
        showCard.performClick()
        assertTrue(scroll.scrollY > toDp(140, screen))

        val regions = view(R.id.available_region_holder) as ViewGroup
        // After the tap and 500 ms the list still has three rows, but child 2 is a new checked
        // RadioButton in place of the tapped view.
        val japan = regions.getChildAt(2).apply { performClick() }
        looper.idleFor(Duration.ofMillis(500))
        assertTrue(regions.childCount == 3 && regions.getChildAt(2) !== japan && (regions.getChildAt(2) as RadioButton).isChecked)
        assertEquals("jp.vpn.example", app.gateway)
        // In the browser-based ad-block build the tapped row stays the same view, while the
        // gateway still changes.
        app.resourceProvider = app.resourceProvider.copy(appType = VpnType.BROWSER_BASED_ADBLOCK)
        val germany = regions.getChildAt(0).apply { performClick() }
        looper.idleFor(Duration.ofMillis(500))
        assertTrue(regions.getChildAt(0) === germany && app.gateway == "de.vpn.example")

        started() // the onboarding
        assertEquals(View.VISIBLE, view(R.id.unread_indicator).visibility)
        click(R.id.notifications)
        assertEquals(AppStatusChecklistActivity::class.java.name, started())
        click(R.id.web_app_card)
        assertEquals(BlockWebAppChecklistActivity::class.java.name, started())
        // With both settings on, pause and resume make the screen hide the unread dot and give the
        // web-app card its on text.
        for (key in listOf("is_vpn_on", "youtube_launch_enabled")) Config.getInstance(app).write(app, key, true)
        controller.pause().resume()
        assertEquals(View.GONE, view(R.id.unread_indicator).visibility)
        assertEquals(string(R.string.core_web_app_on), text(R.id.web_app_card))
    }
}
