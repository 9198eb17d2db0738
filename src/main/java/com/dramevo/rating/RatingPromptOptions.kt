package com.dramevo.rating

import androidx.annotation.ColorInt
import kotlin.random.Random

class RatingPromptOptions private constructor(builder: Builder) {
    /**
     * Initial timeout period in days before providing first prompt
     */
    val initialPromptTimeoutDays: Int = builder.promptTimeout

    /**
     * Show a Popup prompt
     */
    val popupOptions = builder.popupOptions

    /**
     * Show a Dialog prompt
     */
    val dialogOptions = builder.dialogOptions

    class Builder {
        /**
         * The default gives a 2-day wait before the first prompt can show. With 0, the prompt is
         * due from the next show call.
         */
        internal var promptTimeout: Int = 2
            private set
        internal var popupOptions: Popup? = null
            private set
        internal var dialogOptions: Popup? = null
            private set

        /**
         * Randomly picks between Popup and Dialog Options (50/50 chance)
         */
        fun useRandomAlternateStyle(popupOptions: Popup.Builder) = apply {
            // Picks a new choice on every call, so repeated builds of the same options can differ.
            if (Random.nextBoolean()) {
                usePopupStyle(popupOptions)
            } else {
                useDialogStyle(popupOptions)
            }
        }

        /**
         * Show a Popup prompt.
         */
        fun usePopupStyle(options: Popup.Builder) = apply {
            // Popup and dialog options are exclusive: the last style call wins and clears the
            // other.
            popupOptions = options.build()
            dialogOptions = null
        }

        /**
         * Show a Dialog prompt.
         */
        fun useDialogStyle(options: Popup.Builder) = apply {
            // Dialog options reuse the Popup type, so the same name, accent color and theme extras
            // are sent to the dialog activity.
            dialogOptions = options.build()
            popupOptions = null
        }

        /**
         * Sets the initial time delay
         * @param days Default = 2 days
         */
        fun initialPromptTimeout(days: Int) = apply {
            promptTimeout = days
        }

        fun build(): RatingPromptOptions {
            return RatingPromptOptions(this)
        }
    }

    class Popup private constructor(builder: Builder) {
        /**
         * Name of the application.
         */
        val appName: String = builder.appName

        /**
         * Sets the accent color for the prompt.
         */
        val accentColor: Int? = builder.accentColor

        /**
         * Sets whether dark theme should be applied
         */
        val darkTheme: Boolean? = builder.darkTheme

        class Builder(internal val appName: String) {
            /**
             * Null means not set. The prompt activity then gets no explicit color or theme.
             */
            internal var accentColor: Int? = null
                private set
            internal var darkTheme: Boolean? = null
                private set

            /**
             * Sets the accent color for the prompt.
             */
            fun accentColor(@ColorInt color: Int) = apply {
                accentColor = color
            }

            /**
             * Sets whether dark theme should be applied
             */
            fun darkTheme(darkTheme: Boolean) = apply {
                this.darkTheme = darkTheme
            }

            fun build(): Popup {
                return Popup(this)
            }
        }
    }

    class Dialog private constructor(builder: Builder) {
        /**
         * Name of the application.
         */
        val appName: String = builder.appName

        class Builder(internal val appName: String) {

            fun build(): Dialog {
                return Dialog(this)
            }
        }
    }
}
