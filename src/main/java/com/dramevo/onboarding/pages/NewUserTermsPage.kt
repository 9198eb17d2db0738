/*
 * Onboarding page that shows the terms text, opens the terms link in an in-app browser when it is
 * tapped, and on continue logs acceptance and moves the activity to the next page. Each lazy view
 * field calls findViewById the first time it is used, so setContentView in initPage has to run
 * before any of them is touched. The tutorial's own navigation row and this page's cancel button
 * are hidden, which leaves the tinted continue button as the way forward.
 */
package com.dramevo.onboarding.pages

import android.content.res.ColorStateList
import android.view.View
import android.widget.TextView
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import com.dramevo.onboarding.getSettings
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import xyz.klinker.android.floating_tutorial.TutorialPage

class NewUserTermsPage(private val onboardingActivity: DataCollectionOnboardingActivity) :
    TutorialPage(onboardingActivity) {

    private val nextButton by lazy {
        findViewById<View>(R.id.continue_button)
    }

    private val cancelButton by lazy {
        findViewById<View>(R.id.cancel_button)
    }

    private val topText by lazy {
        findViewById<TextView>(R.id.top_text)
    }

    /**
     * Resolves to the parent of the progress indicator, so hiding it hides the tutorial's whole
     * default button row rather than just the indicator.
     */
    private val originalButtons by lazy {
        findViewById<View>(R.id.tutorial_progress).parent as View
    }

    override fun initPage() {
        setContentView(R.layout.onboarding_page_terms)

        topText.backgroundTintList =
            ColorStateList.valueOf(onboardingActivity.accentColor)
        // Returning true marks the link click as handled, so the default link action does not also
        // run alongside the in-app browser.
        topText.movementMethod = BetterLinkMovementMethod.newInstance().setOnLinkClickListener { _, _ ->
            // Launch In-App Browser with the terms link
            BrowserActivity.start(onboardingActivity, onboardingActivity.termsLink)
            true
        }

        originalButtons.visibility = View.GONE
        nextButton.backgroundTintList =
            ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            onboardingActivity.getSettings().apply { birthYear = birthYear }
            // The event name is the activity's prefix plus a fixed suffix, so flows with different
            // prefixes log distinct events.
            onboardingActivity.logAnalyticsEvent(onboardingActivity.analyticsPrepend + "ONBOARDING_TERMS_ACCEPTED")
            onboardingActivity.onNextPressed()
        }
        cancelButton.visibility = View.GONE
    }
}
