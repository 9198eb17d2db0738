package com.dramevo.rating.util

import android.content.Context

/**
 * The rating prompt's state, kept in the app's private shared preferences.
 */
class RatingPromptSettings(context: Context) {

    private val preferences =
        context.getSharedPreferences("rating-prompt-preferences", Context.MODE_PRIVATE)

    /**
     * When the next prompt is due, in ms; negative until the first schedule.
     */
    var shouldShowAtTimestamp: Long
        get() = preferences.getLong(SHOULD_SHOW_AT, -1L)
        set(value) = preferences.edit().putLong(SHOULD_SHOW_AT, value).apply()

    var userSelection: UserSelection
        get() = UserSelection.valueOf(preferences.getString(USER_SELECTION, null) ?: UserSelection.NO_SELECTION.name)
        set(value) = preferences.edit().putString(USER_SELECTION, value.name).apply()

    var doNotShowPromptAgain: Boolean
        get() = preferences.getBoolean(DO_NOT_SHOW_AGAIN, false)
        set(value) = preferences.edit().putBoolean(DO_NOT_SHOW_AGAIN, value).apply()

    var numberOfPrompts: Int
        get() = preferences.getInt(NUMBER_OF_PROMPTS, 0)
        set(value) = preferences.edit().putInt(NUMBER_OF_PROMPTS, value).apply()

    private companion object {
        const val SHOULD_SHOW_AT = "should-show-at-timestamp"
        const val USER_SELECTION = "user-selection"
        const val DO_NOT_SHOW_AGAIN = "do-not-show-prompt-again"
        const val NUMBER_OF_PROMPTS = "number-of-prompts"
    }
}

/**
 * The rating prompt's settings of this context's app.
 */
fun Context.getSettings() = RatingPromptSettings(this)
