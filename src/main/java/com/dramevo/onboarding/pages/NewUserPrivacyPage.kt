/*
 * Shows the data-collection notice with an accent-tinted header, a linked description and five
 * bulleted points, and records the user's choice. Both buttons write dataCollectionOptOut to
 * settings, log a prefixed analytics event and advance the activity, so neither choice blocks
 * onboarding. Declining also logs an unprefixed opt-out event.
 */
package com.dramevo.onboarding.pages

import android.content.res.ColorStateList
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import com.dramevo.onboarding.getSettings
import com.dramevo.onboarding.util.toBulletedList
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import xyz.klinker.android.floating_tutorial.TutorialPage

class NewUserPrivacyPage(private val onboardingActivity: DataCollectionOnboardingActivity) :
    TutorialPage(onboardingActivity) {

    private val topContainer by lazy { findViewById<LinearLayout>(R.id.top_container) }
    private val topText by lazy { findViewById<TextView>(R.id.top_text) }
    private val bottomText by lazy { findViewById<TextView>(R.id.bottom_text) }
    private val nextButton by lazy { findViewById<View>(R.id.continue_button) }
    private val backButton by lazy { findViewById<View>(R.id.cancel_button) }
    // The tutorial's own button bar is the parent of its progress indicator.
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    override fun initPage() {
        setContentView(R.layout.onboarding_page_privacy)
        topContainer.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)

        // privacyPageDescription supplies a resource id, and getText keeps the string's styled
        // spans, such as links, which a plain string would lose.
        topText.text = resources.getText(onboardingActivity.privacyPageDescription.topText)
        // Whichever link is tapped, the privacy link opens; returning true marks the tap as
        // handled.
        topText.movementMethod = BetterLinkMovementMethod.newInstance()
            .setOnLinkClickListener { _, _ ->
                BrowserActivity.start(
                    onboardingActivity,
                    onboardingActivity.privacyLink
                )
                true
            }

        // The bullets appear in list order, so adding a point means adding its string id here.
        bottomText.text = listOf(
            R.string.onboarding_privacy_message_bullet1,
            R.string.onboarding_privacy_message_bullet2,
            R.string.onboarding_privacy_message_bullet3,
            R.string.onboarding_privacy_message_bullet4,
            R.string.onboarding_privacy_message_bullet5
        ).toBulletedList(onboardingActivity)

        // The page's own accept and decline buttons replace the tutorial's bar.
        originalButtons.visibility = View.GONE

        nextButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            // Writes false explicitly, so accepting after an earlier decline overwrites the stored
            // opt-out.
            onboardingActivity.getSettings().dataCollectionOptOut = false
            onboardingActivity.logAnalyticsEvent(
                onboardingActivity.analyticsPrepend + "ONBOARDING_DATA_ACCEPTED"
            )
            onboardingActivity.onNextPressed()
        }

        backButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        // Declining still calls onNextPressed, so onboarding continues with collection switched
        // off.
        backButton.setOnClickListener {
            onboardingActivity.getSettings().dataCollectionOptOut = true
            onboardingActivity.logAnalyticsEvent(
                onboardingActivity.analyticsPrepend + "ONBOARDING_DATA_REJECTED"
            )
            // This second event carries no analyticsPrepend, so it is reported under the same name
            // whichever flow shows this page.
            onboardingActivity.logAnalyticsEvent("DATA_COLLECTION_OPT_OUT")
            onboardingActivity.onNextPressed()
        }
    }

    override fun animateLayout() {
        DataCollectionOnboardingActivity.quickViewReveal(findViewById(R.id.bottom_title), 300)
        DataCollectionOnboardingActivity.quickViewReveal(findViewById(R.id.bottom_text), 450)
        DataCollectionOnboardingActivity.quickViewReveal(findViewById(R.id.bottom_buttons), 600)
    }
}
