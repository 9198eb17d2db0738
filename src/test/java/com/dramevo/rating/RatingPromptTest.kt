/*
 * Exercises the rating prompt library against a Robolectric host activity. It checks the schedule
 * that show keeps in the settings, which prompt show opens for each style, how the wait between
 * prompts grows, and what each button stores. The helpers make a prompt due by zeroing
 * shouldShowAtTimestamp and measure waits in days from TimeUtils.now.
 */
package com.dramevo.rating

import android.app.Activity
import android.content.DialogInterface.BUTTON_NEGATIVE
import android.content.DialogInterface.BUTTON_POSITIVE
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dramevo.rating.RatingPromptOptions.Builder
import com.dramevo.rating.RatingPromptOptions.Popup
import com.dramevo.rating.ui.DialogRatingPromptDisplay
import com.dramevo.rating.ui.dialog.DialogRatingPromptActivity
import com.dramevo.rating.ui.popup.PopupRatingPromptActivity
import com.dramevo.rating.util.TimeUtils
import com.dramevo.rating.util.UserSelection.*
import com.dramevo.rating.util.getSettings
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RatingPromptTest {

    private val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val settings = caller.getSettings()
    /**
     * With 86,400,000 ms per day, a timestamp 172,800,000 ms ahead reads as 2.0 days.
     */
    private fun waitDays() = (settings.shouldShowAtTimestamp - TimeUtils.now) / 86400000.0
    private fun popup(dark: Boolean = false) = Builder().usePopupStyle(Popup.Builder("Sel").accentColor(Color.RED).darkTheme(dark))
    private fun dialog() = Builder().useDialogStyle(Popup.Builder("Sel"))
    private fun started() = shadowOf(caller).nextStartedActivity
    private val market = "market://details?id=com.selvolio.android"
    private fun dueShow(options: Builder): Boolean {
        // A zero timestamp makes the prompt due now, so show goes on unless doNotShowPromptAgain
        // blocks it.
        settings.shouldShowAtTimestamp = 0
        return RatingPrompt.show(caller, options.build())
    }

    // starts the prompt that a due RatingPrompt.show asked for
    private fun open(options: Builder): PopupRatingPromptActivity {
        assertTrue(dueShow(options))
        val intent = started()
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<PopupRatingPromptActivity>, intent)
            .setup().get()
    }

    @Test
    fun showSchedulesThenStartsPopupDialogOrPlayReview() {
        // Before any due time is stored, show only schedules the first prompt two days ahead and
        // returns false, and the second call still finds it not due.
        repeat(2) { assertFalse(RatingPrompt.show(caller, popup().build())) }
        assertEquals(2.0, waitDays(), 0.001)
        assertNull(started())

        assertTrue(dueShow(popup()))
        assertEquals(PopupRatingPromptActivity::class.java.name, started().component!!.className)
        assertTrue(dueShow(dialog()))
        assertEquals(DialogRatingPromptActivity::class.java.name, started().component!!.className)
        // A Builder with no style starts no activity; the main looper is idled so the work it
        // posted runs before the checks.
        assertTrue(dueShow(Builder()))
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(started())
        // Three due shows count three prompts, and after three the wait is three days.
        assertEquals(3, settings.numberOfPrompts)
        assertEquals(3.0, waitDays(), 0.001)
    }

    @Test
    fun intervalsGrowAndDoNotShowAgainBlocks() {
        // 9 prompts before give a 3-day wait, 10 and 19 give 6 days, and 20 gives 10 days.
        for ((before, days) in listOf(9 to 3.0, 10 to 6.0, 19 to 6.0, 20 to 10.0)) {
            settings.numberOfPrompts = before
            RatingPrompt.calculateNextPrompt(caller)
            assertEquals(days, waitDays(), 0.001)
        }
        settings.doNotShowPromptAgain = true
        // The dialog is tried only because the popup returned false; neither starts an activity,
        // and the due timestamp stays 0.
        assertFalse(dueShow(popup()) || dueShow(dialog()))
        assertNull(started())
        assertEquals(0L, settings.shouldShowAtTimestamp)
    }

    @Test
    fun popupContinueOpensTheStore() {
        var prompt = open(popup())
        // The accent colour from the builder tints the prompt's status bar.
        assertEquals(Color.RED, prompt.window.statusBarColor)
        prompt.findViewById<View>(R.id.continue_button).performClick()
        // Continue opens the market URI, stores PROVIDE_RATING, blocks later prompts, and finishes
        // the prompt.
        assertEquals(market, shadowOf(prompt).nextStartedActivity.dataString)
        assertEquals(PROVIDE_RATING, settings.userSelection)
        assertTrue(settings.doNotShowPromptAgain && prompt.isFinishing)

        settings.doNotShowPromptAgain = false
        prompt = open(popup())
        val web = "http://play.google.com/store/apps/details?id=com.selvolio.android"
        shadowOf(caller.packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(web)), ResolveInfo())
        // checkActivities(true) makes starting an unresolvable intent throw, so with only the web
        // URL resolvable, continue falls back to it.
        shadowOf(caller.application).checkActivities(true)
        prompt.findViewById<View>(R.id.continue_button).performClick()
        assertEquals(web, shadowOf(prompt).nextStartedActivity.dataString)
    }

    @Test
    fun popupCancelAndBackDenyInDarkTheme() {
        var prompt = open(popup())
        // Ticking do-not-show-again before cancel makes the denial final.
        prompt.findViewById<View>(R.id.do_not_show_again_container).performClick()
        prompt.findViewById<View>(R.id.cancel_button).performClick()
        assertEquals(DENY_RATING, settings.userSelection)
        assertTrue(settings.doNotShowPromptAgain && prompt.isFinishing)

        settings.doNotShowPromptAgain = false
        // Resets the stored choice so the second prompt starts from no selection.
        settings.userSelection = NO_SELECTION
        prompt = open(popup(dark = true))
        val text = prompt.findViewById<TextView>(R.id.bottom_text_1)
        assertEquals(caller.getColor(R.color.tutorial_dark_background_indicator), text.currentTextColor)
        // The page four parents up from the text carries the dark background colour.
        val page = text.parent.parent.parent.parent as View
        assertEquals(caller.getColor(R.color.rating_lib_background_dark), (page.background as ColorDrawable).color)
        // Back also stores a denial but, with the box unticked, leaves later prompts allowed.
        prompt.onBackPressed()
        assertEquals(DENY_RATING, settings.userSelection)
        assertFalse(settings.doNotShowPromptAgain)
    }

    @Test
    fun dialogStyleActivityNamesTheApp() {
        val prompt = open(dialog())
        // The summary string is formatted with the app name given to the builder.
        assertEquals(caller.getString(R.string.rating_lib_dialog_style_summary, "Sel"),
            prompt.findViewById<TextView>(R.id.bottom_text_1).text.toString())
        prompt.findViewById<View>(R.id.cancel_button).performClick()
        // Dialog-style prompts log their own event names, and cancel logs the denial.
        assertEquals(listOf("DIALOG_RATING_REQUESTED", "DIALOG_RATING_REQUEST_DENIED"),
            ShadowLog.getLogsForTag("Analytics").map { it.msg })
    }

    @Test
    fun dialogDisplayButtonsStoreTheChoice() {
        // Negative with the box ticked denies and blocks later prompts; positive without it stores
        // PROVIDE_RATING and leaves them allowed.
        for ((button, check) in listOf(BUTTON_NEGATIVE to true, BUTTON_POSITIVE to false)) {
            DialogRatingPromptDisplay(caller).show(RatingPromptOptions.Dialog.Builder("Sel").build())
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            if (check) dialog.findViewById<View>(R.id.do_not_show_again_container)!!.performClick()
            dialog.getButton(button).performClick()
            // Idling runs the main thread's posted work before the dialog's state is checked.
            shadowOf(Looper.getMainLooper()).idle()
            assertFalse(dialog.isShowing)
            assertEquals(check, settings.doNotShowPromptAgain)
            assertEquals(if (check) DENY_RATING else PROVIDE_RATING, settings.userSelection)
        }
        // Only the positive pass starts an activity: the market page.
        assertEquals(market, started().dataString)
    }
}
