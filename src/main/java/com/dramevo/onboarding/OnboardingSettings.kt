/*
 * Stores onboarding choices in a private SharedPreferences file through one process-wide instance.
 * Each read goes straight to preferences, and each write commits synchronously. Setting the
 * opt-out flag also records that the user made a choice. It then notifies the callback given when
 * the instance was first created.
 */
package com.dramevo.onboarding

import android.content.Context
import android.content.SharedPreferences

class OnboardingSettings private constructor(
    context: Context,
    private val onOptOutChanged: (Boolean) -> Unit
) {

    private val sharedPreferences: SharedPreferences =
        context.getSharedPreferences("usage-sdk-preferences", Context.MODE_PRIVATE)

    private val hasSelectedDataCollectionOption: Boolean
        get() = sharedPreferences.getBoolean(HAS_SELECTED_DATA_COLLECTION_OPTION, false)

    /**
     * True once the user opted out or made any choice; opting in sets only the selection flag.
     */
    val hasFinishedDataCollectionOnboarding: Boolean
        get() = dataCollectionOptOut || hasSelectedDataCollectionOption

    /**
     * Reads as -1 when no year has been stored.
     */
    var birthYear: Int
        get() = sharedPreferences.getInt(BIRTH_YEAR, -1)
        set(value) = putInt(BIRTH_YEAR, value)

    var dataCollectionOptOut: Boolean
        get() = sharedPreferences.getBoolean(OPT_OUT, false)
        set(value) {
            putBoolean(HAS_SELECTED_DATA_COLLECTION_OPTION, true)
            putBoolean(OPT_OUT, value)
            // Runs after both commits, so the callback observes the saved state.
            onOptOutChanged.invoke(value)
        }

    private fun putInt(name: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(name, value)
        editor.commit()
    }

    fun putBoolean(name: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(name, value)
        editor.commit()
    }

    companion object {

        private const val BIRTH_YEAR = "usage-sdk-birth-year"
        private const val OPT_OUT = "usage-sdk-opt-out"
        private const val HAS_SELECTED_DATA_COLLECTION_OPTION = "has-accepted-terms"

        private var sdkSettings: OnboardingSettings? = null

        @Synchronized
        @JvmOverloads
        fun getInstance(
            context: Context,
            onOptOutChanged: (Boolean) -> Unit = {}
        ): OnboardingSettings {
            // The first caller's context and callback are kept. Later calls, including those
            // through getSettings(), return that same instance and their arguments are ignored.
            return sdkSettings ?: OnboardingSettings(context, onOptOutChanged)
                .also { sdkSettings = it }
        }
    }
}

/**
 * The onboarding settings, through [OnboardingSettings.getInstance].
 */
fun Context.getSettings(): OnboardingSettings = OnboardingSettings.getInstance(this)
