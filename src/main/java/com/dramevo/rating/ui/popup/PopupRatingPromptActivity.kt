package com.dramevo.rating.ui.popup

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.rating.RatingPrompt
import com.dramevo.rating.R
import com.dramevo.rating.util.UserSelection
import com.dramevo.rating.util.getSettings
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage
import xyz.klinker.android.floating_tutorial.util.DensityConverter

/**
 * The activity representing the popup prompt for the app, asking the user to rate it on the Play Store.
 */
open class PopupRatingPromptActivity : FloatingTutorialActivity() {

    /**
     * Empty by default, so event names are unprefixed, such as "RATING_REQUESTED". Subclasses
     * override it to tell prompt styles apart.
     */
    open val analyticsPrepend = ""

    /**
     * Lazy, so a missing name throws on first access rather than when the activity is created.
     */
    internal val appName: String by lazy {
        intent.getStringExtra(EXTRA_APP_NAME)
                ?: throw IllegalArgumentException("You must provide the name of the app.")
    }

    internal val accentColor: Int by lazy {
        // Falls back to the library's accent color when the caller sets none.
        intent.getIntExtra(EXTRA_ACCENT_COLOR, resources.getColor(R.color.rating_lib_prompt_dialog_accent))
    }

    internal val darkTheme: Boolean by lazy {
        intent.getBooleanExtra(EXTRA_DARK_THEME, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = accentColor

        // onCreate runs again whenever the activity is recreated, so this call and the log below
        // repeat each time.
        RatingPrompt.calculateNextPrompt(this)
        logAnalyticsEvent(analyticsPrepend + "RATING_REQUESTED")
    }

    override fun getPages(): List<TutorialPage> = listOf<TutorialPage>(PopupRatingPromptPage(this))

    /**
     * Going back counts as a denial, the same as choosing not to rate.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        cancelRatingRequest()
    }

    /**
     * Log that the user did not want to provide a rating.
     */
    fun cancelRatingRequest() {
        logAnalyticsEvent(analyticsPrepend + "RATING_REQUEST_DENIED")
        getSettings().userSelection  = UserSelection.DENY_RATING
    }

    /**
     * Direct the user to the Play Store.
     */
    fun provideRating() {
        val appPackageName = application.packageName
        // Without an app for the market scheme, the web store URL is opened instead.
        try {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)).apply {
                addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT or
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            })
        } catch (e: ActivityNotFoundException) {
            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)))
        }

        logAnalyticsEvent(analyticsPrepend + "RATING_REQUEST_ACCEPTED")
        getSettings().userSelection = UserSelection.PROVIDE_RATING
    }

    companion object {
        const val EXTRA_APP_NAME = "extra_app_name"
        const val EXTRA_ACCENT_COLOR = "extra_accent_color"
        const val EXTRA_DARK_THEME = "extra_dark_theme"

        /**
         * Slides the view in from the left while fading it in, after the given delay.
         *
         * @param view         the view to animate into a quick view
         * @param startDelay   the delay to wait to start animating
         */
        fun quickViewReveal(view: View, startDelay: Long) {
            val context = view.context
            // Negated so the view starts 16 (after DensityConverter.toDp) to the left and slides
            // right to 0.
            val amount = DensityConverter.toDp(context, 16).toFloat() * -1

            view.translationX = amount
            // Alpha is zeroed before the view is made visible, so it never shows at full opacity
            // before fading in.
            view.alpha = 0f
            view.visibility = View.VISIBLE
            view.animate()
                .translationX(0f)
                .alpha(1f)
                .setStartDelay(startDelay)
                .start()
        }
    }
}
