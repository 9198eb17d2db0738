/*
 * Launches one of three onboarding activities, passing the privacy link, terms link, accent color
 * and privacy top-text resource as intent extras. The companion entry points ignore the request
 * below Lollipop, then build an instance whose show-or-skip decision reads the shared
 * OnboardingSettings. The normal and legacy flows are skipped once onboarding has finished, while
 * the reprompt runs only for users who opted out.
 */
package com.dramevo.onboarding

import android.content.Context
import android.content.Intent
import android.os.Build

/**
 * Handles presenting the onboarding flow to the user.
 *
 * The flow is skipped once [OnboardingSettings.hasFinishedDataCollectionOnboarding] is set.
 * */
class DataCollectionOnboarding(private val context: Context) {

    /**
     * Resolved on first use, so creating this object does not open SharedPreferences until a show
     * method runs.
     */
    private val settings by lazy { context.getSettings() }

    /**
     * The reified type lets this one helper launch any onboarding activity subclass by its class.
     */
    private inline fun <reified T : DataCollectionOnboardingActivity> startActivity(
        context: Context, options: OnboardingOptions
    ) {
        val intent = Intent(context, T::class.java).apply {
            putExtra(DataCollectionOnboardingActivity.EXTRA_PRIVACY_LINK, options.privacyPolicyLink)
            putExtra(DataCollectionOnboardingActivity.EXTRA_TERMS_LINK, options.termsLink)
            // The value is an Int?, so when no color was set the extra holds null and the activity
            // falls back to its getIntExtra default accent.
            putExtra(DataCollectionOnboardingActivity.EXTRA_ACCENT_COLOR, options.accentColor)
            putExtra(
                DataCollectionOnboardingActivity.EXTRA_PRIVACY_TOP_TEXT,
                options.privacyDescription.topText
            )
        }
        context.startActivity(intent)
    }

    fun show(options: OnboardingOptions) {
        if (settings.hasFinishedDataCollectionOnboarding) {
            return
        }
        startActivity<DataCollectionOnboardingActivity>(context, options)
    }

    fun showReprompt(options: OnboardingOptions) {
        // Reprompts only users who opted out; someone who opted in, or who never chose (both read
        // as false), sees nothing.
        if (settings.dataCollectionOptOut == false) {
            return
        }
        startActivity<DataCollectionOnboardingRepromptActivity>(context, options)
    }

    fun showLegacy(options: OnboardingOptions) {
        if (settings.hasFinishedDataCollectionOnboarding) {
            return
        }
        startActivity<DataCollectionOnboardingLegacyActivity>(context, options)
    }

    companion object {
        @JvmStatic
        fun show(context: Context, options: OnboardingOptions) {
            // Below Lollipop nothing is shown; the activity sets window.statusBarColor, which
            // needs API 21.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }
            DataCollectionOnboarding(context).show(options)
        }

        @JvmStatic
        fun showLegacy(context: Context, options: OnboardingOptions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }
            DataCollectionOnboarding(context).showLegacy(options)
        }

        @JvmStatic
        fun showReprompt(context: Context, options: OnboardingOptions) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                return
            }
            DataCollectionOnboarding(context).showReprompt(options)
        }
    }
}
