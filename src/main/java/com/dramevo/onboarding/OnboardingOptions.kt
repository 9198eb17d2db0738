/*
 * Immutable launch settings for onboarding, created through Builder, which requires both links and
 * supplies defaults for the rest.
 */
package com.dramevo.onboarding

class OnboardingOptions private constructor(builder: Builder) {

    val privacyPolicyLink: String = builder.privacyPolicyLink
    val termsLink: String = builder.termsLink
    /**
     * Null means the activity uses its default accent color.
     */
    val accentColor: Int? = builder.accentColor
    val privacyDescription: PrivacyPageDescription = builder.privacyDescription

    class Builder(
        internal val privacyPolicyLink: String,
        internal val termsLink: String
    ) {
        internal var accentColor: Int? = null
            private set
        /**
         * Defaults to the standard privacy title string resource until privacyDescription()
         * replaces it.
         */
        internal var privacyDescription: PrivacyPageDescription =
            PrivacyPageDescription(R.string.onboarding_privacy_title)

        /**
         * Each setter returns the same Builder, so calls can be chained.
         */
        fun accentColor(color: Int) = apply { accentColor = color }
        fun privacyDescription(desc: PrivacyPageDescription) =
            apply { privacyDescription = desc }

        fun build(): OnboardingOptions {
            return OnboardingOptions(this)
        }
    }
}
