/*
 * Drives the data-collection onboarding in Robolectric. Each test shows the onboarding from a host
 * activity, builds the activity it asked for, and clicks through its pages, checking the stored
 * settings and the Analytics log. Before each test, a reflective reset of the static settings
 * keeps one test's answers out of the next.
 */
package com.dramevo.onboarding

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.chaos.view.PinView
import java.util.Calendar
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class DataCollectionOnboardingTest {

    private val app = RuntimeEnvironment.getApplication()
    /** Shows the onboarding, as an app screen does. */
    private val host = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val options = OnboardingOptions.Builder("https://x.test/privacy", "https://x.test/terms").build()
    /**
     * The current year, so the age checks hold whenever the test runs.
     */
    private val year = Calendar.getInstance().get(Calendar.YEAR)

    @Before
    fun forgetEarlierTestsSettings() {
        // Nulls the static sdkSettings field so a fresh settings object is loaded; without this, a
        // birth year or opt-out from an earlier test would leak in.
        OnboardingSettings::class.java.getDeclaredField("sdkSettings").apply { isAccessible = true }.set(null, null)
    }

    private fun events() = ShadowLog.getLogsForTag("Analytics").map { it.msg }

    /**
     * Robolectric records activity starts instead of launching them, so this runs a show method
     * and then builds the started activity from the recorded intent.
     */
    private fun open(show: (Activity, OnboardingOptions) -> Unit): Activity {
        show(host, options)
        val intent = shadowOf(app).nextStartedActivity
        val cls = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** A view of the page shown now (the pages share ids). */
    private fun <T : View> Activity.shown(id: Int): T {
        // All pages sit in the root group at once; single fails the test unless exactly one of
        // them is visible.
        val pages = findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ViewGroup
        return (0 until pages.childCount).map(pages::getChildAt).single { it.isShown }.findViewById<T>(id)!!
    }

    private fun Activity.acceptAgeAndTerms() {
        // Four digits submit the age page by themselves; the click then accepts the terms page
        // that follows.
        shown<PinView>(R.id.pin_entry).setText("1990")
        shown<View>(R.id.continue_button).performClick()
    }

    @Test
    fun showOpensTheOnboardingUntilItIsFinished() {
        open(DataCollectionOnboarding::show)
        assertEquals(listOf("ONBOARDING_REQUESTED"), events())
        // With a privacy answer stored, even false, show starts nothing more.
        app.getSettings().dataCollectionOptOut = false
        DataCollectionOnboarding.show(host, options)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun agePageStoresOnlyAValidAdultBirthYear() {
        val activity = open(DataCollectionOnboarding::show)
        val pin = activity.shown<PinView>(R.id.pin_entry)
        // Two digits don't submit, so the click only asks for the year.
        pin.setText("19")
        activity.shown<View>(R.id.continue_button).performClick()
        assertEquals(app.getString(R.string.onboarding_enter_birth_year), ShadowToast.getTextOfLatestToast())
        // Four digits submit at once.
        for ((entry, toast) in listOf(year to R.string.onboarding_invalid_date, year - 17 to R.string.onboarding_under_18)) {
            // An entry of the current year counts as invalid and one 17 years back as under 18;
            // neither is stored, so birthYear keeps its -1 default.
            pin.setText("$entry")
            assertEquals(app.getString(toast), ShadowToast.getTextOfLatestToast())
        }
        assertEquals(-1, app.getSettings().birthYear)
        // Eighteen years back is the youngest accepted year, and only then is it stored and the
        // age event logged.
        pin.setText("${year - 18}")
        assertEquals(year - 18, app.getSettings().birthYear)
        assertEquals("ONBOARDING_AGE_ACCEPTED", events().last())
    }

    @Test
    fun termsPageAccepts() {
        val activity = open(DataCollectionOnboarding::show)
        activity.acceptAgeAndTerms()
        assertEquals("ONBOARDING_TERMS_ACCEPTED", events().last())
        // shown finds top_container, which checks that exactly one page is still visible after the
        // terms click.
        assertNotNull(activity.shown<View>(R.id.top_container))
    }

    @Test
    fun privacyPageStoresTheOptOut() {
        val activity = open(DataCollectionOnboarding::show)
        activity.acceptAgeAndTerms()
        // On the privacy page, cancel rejects data collection: the opt-out is stored, two events
        // are logged in order, and the activity finishes.
        activity.shown<View>(R.id.cancel_button).performClick()
        assertTrue(app.getSettings().dataCollectionOptOut)
        assertEquals(listOf("ONBOARDING_DATA_REJECTED", "DATA_COLLECTION_OPT_OUT"), events().takeLast(2))
        assertTrue(activity.isFinishing)
    }

    @Test
    fun linkOpensTheInAppBrowser() {
        val text = open(DataCollectionOnboarding::show).shown<TextView>(R.id.top_text)
        // The age page's text starts with its link.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            // A down then up event just inside the padding taps the first character, where the age
            // page's link begins.
            text.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, text.paddingLeft + 1f, text.paddingTop + 1f, 0))
        }
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(BrowserActivity::class.java.name, intent.component!!.className)
        val browser = Robolectric.buildActivity(BrowserActivity::class.java, intent).setup().get()
        val webView = browser.findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView
        // The link opens the terms URL from the options, not the privacy one.
        assertEquals("https://x.test/terms", shadowOf(webView).lastLoadedUrl)
    }

    @Test
    fun repromptAsksOnlyThePrivacyChoiceAfterAnOptOut() {
        // Without a stored opt-out, the reprompt starts nothing.
        DataCollectionOnboarding.showReprompt(host, options)
        assertNull(shadowOf(app).nextStartedActivity)
        app.getSettings().dataCollectionOptOut = true
        // After an opt-out, continue on the reprompt clears it, and only the reprompt's own events
        // are logged.
        open(DataCollectionOnboarding::showReprompt).shown<View>(R.id.continue_button).performClick()
        assertFalse(app.getSettings().dataCollectionOptOut)
        assertEquals(listOf("REPROMPT_ONBOARDING_REQUESTED", "REPROMPT_ONBOARDING_DATA_ACCEPTED"), events())
    }

    @Test
    fun showLegacyOpensTheLegacyOnboarding() {
        open(DataCollectionOnboarding::showLegacy).acceptAgeAndTerms()
        // The legacy flow logs its events with its own LEGACY_ONBOARDING_ prefix.
        assertEquals(listOf("REQUESTED", "AGE_ACCEPTED", "TERMS_ACCEPTED").map { "LEGACY_ONBOARDING_$it" }, events())
    }
}
