/*
 * Decides when a rating prompt may appear and which one appears, using a timestamp kept in stored
 * settings. The options choose between a popup activity, a dialog activity and the Play in-app
 * review flow. Each attempt that reports success moves the timestamp forward. The first show call
 * only sets the schedule, and later calls show a prompt once that time has passed.
 * calculateNextPrompt lives in the companion and takes any Context, so it needs no RatingPrompt
 * instance.
 */
package com.dramevo.rating

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.text.format.DateUtils
import com.google.android.play.core.review.ReviewManagerFactory
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.rating.ui.dialog.DialogRatingPromptActivity
import com.dramevo.rating.ui.popup.PopupRatingPromptActivity
import com.dramevo.rating.util.RatingPromptSettings
import com.dramevo.rating.util.TimeUtils
import com.dramevo.rating.util.UserSelection
import com.dramevo.rating.util.getSettings

/**
 * RatingPrompt class.
 * Shows App Rating prompts. Finds which has been configured. Popup > Dialog > Play Rating Dialog.
 */
class RatingPrompt(val context: Activity) {

    private val settings: RatingPromptSettings by lazy {
        context.getSettings()
    }

    /**
     * Checks timestamp, then shows rating prompt
     */
    fun show(options: RatingPromptOptions): Boolean {
        // A negative timestamp means no schedule yet. The first call only schedules, and never
        // shows. With the default that is two days from now.
        if (settings.shouldShowAtTimestamp < 0L) {
            settings.shouldShowAtTimestamp =
                TimeUtils.now + options.initialPromptTimeoutDays * DateUtils.DAY_IN_MILLIS

            settings.userSelection = UserSelection.NO_SELECTION
            return false
        }

        // The prompt is scheduled but not yet due, so nothing is changed and a later call checks
        // again.
        if (settings.shouldShowAtTimestamp > TimeUtils.now) {
            return false
        }

        // A popup takes precedence over a dialog, and the Play flow is the fallback. The options
        // builder clears one style when the other is set, so normally at most one of them is
        // non-null.
        val showedSuccessfully = if (options.popupOptions != null) {
            popupRequested(options.popupOptions)
        } else if (options.dialogOptions != null) {
            dialogRequested(options.dialogOptions)
        } else {
            playFlowRequested()
        }

        // Only a prompt that was shown advances the schedule. When doNotShowPromptAgain blocks the
        // popup or dialog, the timestamp stays in the past, so every later call reaches this check
        // again.
        if (showedSuccessfully) {
            calculateNextPrompt(context)
        }

        return showedSuccessfully
    }

    private fun popupRequested(options: RatingPromptOptions.Popup): Boolean {
        if (settings.doNotShowPromptAgain) {
            return false
        }

        context.startActivity(Intent(context, PopupRatingPromptActivity::class.java).apply {
            putExtra(PopupRatingPromptActivity.EXTRA_APP_NAME, options.appName)
            putExtra(PopupRatingPromptActivity.EXTRA_ACCENT_COLOR, options.accentColor)
            putExtra(PopupRatingPromptActivity.EXTRA_DARK_THEME, options.darkTheme)
        })

        return true
    }

    /**
     * Works like popupRequested but starts DialogRatingPromptActivity, passing its extras under
     * the popup activity's key names.
     */
    private fun dialogRequested(options: RatingPromptOptions.Popup): Boolean {
        if (settings.doNotShowPromptAgain) {
            return false
        }

        context.startActivity(
            Intent(context, DialogRatingPromptActivity::class.java).apply {
                putExtra(
                    PopupRatingPromptActivity.EXTRA_APP_NAME,
                    options.appName
                )
                putExtra(PopupRatingPromptActivity.EXTRA_ACCENT_COLOR, options.accentColor)
                putExtra(PopupRatingPromptActivity.EXTRA_DARK_THEME, options.darkTheme)
            }
        )

        return true
    }

    /**
     * Returns true as soon as the review request is issued. The success listeners run later, so
     * show advances the schedule whether or not the review flow actually appears.
     */
    private fun playFlowRequested(): Boolean {
        val manager = ReviewManagerFactory.create(context)
        val request = manager.requestReviewFlow()
        request.addOnSuccessListener { reviewInfo ->
            val flow = manager.launchReviewFlow(context, reviewInfo)
            flow.addOnSuccessListener {
                context.logAnalyticsEvent("IN_APP_REVIEW_REQUESTED")
                // Stores UNKNOWN because the Play review flow does not report what the user chose.
                context.getSettings().userSelection = UserSelection.UNKNOWN
            }
        }

        return true
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun show(
            context: Activity,
            options: RatingPromptOptions = RatingPromptOptions.Builder().build()
        ): Boolean =
            RatingPrompt(context).show(options)

        /**
         * Increments prompt times and saves timestamp for next prompt based on number of prompts
         */
        internal fun calculateNextPrompt(context: Context) {
            // The count is read before it is incremented, and that earlier value picks the
            // interval: counts 0–9 wait 3 days, 10–19 wait 6, and 20 or more wait 10. For example,
            // the eleventh shown prompt reads 10, stores 11 and schedules the next one 6 days out.
            val numberOfPrompts = context.getSettings().numberOfPrompts
            context.getSettings().numberOfPrompts = numberOfPrompts + 1

            val interval = when {
                numberOfPrompts < 10 -> 3 * DateUtils.DAY_IN_MILLIS
                numberOfPrompts < 20 -> 6 * DateUtils.DAY_IN_MILLIS
                else -> 10 * DateUtils.DAY_IN_MILLIS
            }

            context.getSettings().shouldShowAtTimestamp = TimeUtils.now + interval
        }
    }
}
