package com.dramevo.onboarding

/**
 * The full onboarding, its events prefixed "LEGACY_".
 */
class DataCollectionOnboardingLegacyActivity : DataCollectionOnboardingActivity() {

    override val analyticsPrepend = "LEGACY_"
}
