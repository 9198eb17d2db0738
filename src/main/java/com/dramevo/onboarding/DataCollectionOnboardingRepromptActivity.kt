package com.dramevo.onboarding

import com.dramevo.onboarding.pages.NewUserPrivacyPage
import xyz.klinker.android.floating_tutorial.TutorialPage

/**
 * Asks only the privacy choice again, after an opt-out.
 */
class DataCollectionOnboardingRepromptActivity : DataCollectionOnboardingActivity() {

    override val analyticsPrepend = "REPROMPT_"

    override fun getPages(): List<TutorialPage> = listOf(NewUserPrivacyPage(this))
}
