/*
 * Shows a rating dialog that cannot be cancelled. Both of its buttons save the "do not ask again"
 * checkbox state first and then record the user's choice. "Rate it" opens the store listing, with
 * a web URL as fallback, then logs acceptance and saves PROVIDE_RATING. "Not now" logs denial and
 * saves DENY_RATING.
 */
package com.dramevo.rating.ui

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.rating.R
import com.dramevo.rating.RatingPromptOptions
import com.dramevo.rating.util.UserSelection
import com.dramevo.rating.util.getSettings
import com.dramevo.rating.view.InertCheckBox

/**
 * Display a dialog asking the user to rate the app, with an option to not be asked again.
 */
class DialogRatingPromptDisplay(private val context: Context) {

    fun show(options: RatingPromptOptions.Dialog) {
        context.logAnalyticsEvent("DIALOG_RATING_REQUESTED")
        val dialogView = LayoutInflater.from(context).inflate(R.layout.rating_lib_dialog_style, null)
        val checkbox = dialogView.findViewById<InertCheckBox>(R.id.do_not_show_again_checkbox)
        val checkboxContainer = dialogView.findViewById<View>(R.id.do_not_show_again_container)
        val summary = dialogView.findViewById<TextView>(R.id.dialog_text)
        summary.text = context.resources.getString(R.string.rating_lib_dialog_style_summary, options.appName)
        // Tints the checkbox with the summary's text colors so both match in any theme.
        checkbox.buttonTintList = summary.textColors
        // Tapping anywhere in the row flips the checkbox, so the saved value reflects taps on the
        // whole row.
        checkboxContainer.setOnClickListener {
            checkbox.isChecked = !checkbox.isChecked
        }

        // With cancelable off, back presses and outside taps do not dismiss the dialog, so it
        // closes through one of the two buttons.
        AlertDialog.Builder(context)
            .setView(dialogView)
            .setCancelable(false)
            .setPositiveButton(R.string.rating_lib_rate_it) { _, _ ->
                saveDoNotAskAgain(checkbox)
                // The checkbox state is saved before launching the store, so it persists even if
                // the launch below throws.
                provideRating()
            }
            .setNegativeButton(R.string.rating_lib_not_now) { _, _ ->
                saveDoNotAskAgain(checkbox)
                denyRating()
            }
            .show()
    }

    private fun saveDoNotAskAgain(checkBox: InertCheckBox) {
        context.getSettings().doNotShowPromptAgain = checkBox.isChecked
    }

    /**
     * Direct the user to the Play Store.
     */
    private fun provideRating() {
        val appPackageName = context.applicationContext.packageName
        val marketUri = Uri.parse("market://details?id=$appPackageName")

        val goToMarket = Intent(Intent.ACTION_VIEW, marketUri)
        // NO_HISTORY keeps the store screen off the back stack, and NEW_DOCUMENT with
        // MULTIPLE_TASK opens it in its own task.
        goToMarket.addFlags(
            Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
        try {
            context.startActivity(goToMarket)
        } catch (e: ActivityNotFoundException) {
            // Runs only when no installed app handles the market scheme. If this launch also
            // fails, the exception propagates and the log and save below are skipped.
            val webUri = Uri.parse("http://play.google.com/store/apps/details?id=$appPackageName")
            context.startActivity(Intent(Intent.ACTION_VIEW, webUri))
        }
        context.logAnalyticsEvent("DIALOG_RATING_REQUEST_ACCEPTED")
        context.getSettings().userSelection = UserSelection.PROVIDE_RATING
    }

    /**
     * Log that the user did not want to provide a rating.
     */
    private fun denyRating() {
        context.logAnalyticsEvent("DIALOG_RATING_REQUEST_DENIED")
        context.getSettings().userSelection = UserSelection.DENY_RATING
    }
}
