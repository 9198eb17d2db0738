/*
 * Runs a three-page tutorial on FloatingTutorialActivity, in the order age, terms, privacy, and
 * reads its links, accent color and privacy text from the launching intent. Each value is read
 * lazily on first access, so a missing link throws only when a page reads it. A back press does
 * not dismiss the activity.
 */
package com.dramevo.onboarding

import android.os.Bundle
import android.view.View
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.onboarding.pages.NewUserAgePage
import com.dramevo.onboarding.pages.NewUserPrivacyPage
import com.dramevo.onboarding.pages.NewUserTermsPage
import xyz.klinker.android.floating_tutorial.FloatingTutorialActivity
import xyz.klinker.android.floating_tutorial.TutorialPage
import xyz.klinker.android.floating_tutorial.util.DensityConverter

open class DataCollectionOnboardingActivity : FloatingTutorialActivity() {

    /**
     * Subclasses can override this to prefix event names, e.g. "REPROMPT_" would log
     * "REPROMPT_ONBOARDING_REQUESTED".
     */
    open val analyticsPrepend = ""


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.statusBarColor = accentColor
        logAnalyticsEvent("${analyticsPrepend}ONBOARDING_REQUESTED")
    }

    override fun onBackPressed() {
        return
    }

    override fun getPages(): List<TutorialPage> {
        return listOf(
            NewUserAgePage(this),
            NewUserTermsPage(this),
            NewUserPrivacyPage(this)
        )
    }


    /**
     * Throws IllegalArgumentException on first access if the launcher left out the extra.
     */
    internal val privacyLink: String by lazy {
        intent.getStringExtra(EXTRA_PRIVACY_LINK)
            ?: throw IllegalArgumentException("You must provide a link to the privacy policy.")
    }

    internal val termsLink: String by lazy {
        intent.getStringExtra(EXTRA_TERMS_LINK)
            ?: throw IllegalArgumentException("You must provide a link to the terms of service.")
    }

    /**
     * When the extra is absent or null, this falls back to the library's accent color resource.
     */
    internal val accentColor: Int by lazy {
        intent.getIntExtra(
            EXTRA_ACCENT_COLOR,
            resources.getColor(R.color.usage_sdk_terms_dialog_accent)
        )
    }

    /**
     * The extra holds a string resource id, not text; the default is the standard privacy title.
     */
    internal val privacyPageDescription: PrivacyPageDescription by lazy {
        PrivacyPageDescription(
            intent.getIntExtra(
                EXTRA_PRIVACY_TOP_TEXT,
                R.string.onboarding_privacy_title
            )
        )
    }

    companion object {
        const val EXTRA_PRIVACY_LINK = "extra_privacy_link"

        const val EXTRA_TERMS_LINK = "extra_terms_link"


        const val EXTRA_ACCENT_COLOR = "extra_accent_color"

        const val EXTRA_PRIVACY_TOP_TEXT = "extra_privacy_top_text"


        /**
         * Offsets the view to the left by DensityConverter.toDp(16) and makes it fully
         * transparent, then animates both back to rest after delay milliseconds.
         */
        fun quickViewReveal(view: View, delay: Long) {
            view.translationX = -1f * DensityConverter.toDp(view.context, 16)
            view.alpha = 0f
            view.visibility = View.VISIBLE

            view.animate()
                .translationX(0f)
                .alpha(1f)
                .setStartDelay(delay)
                .start()
        }
    }
}
