package com.dramevo.rating.ui.dialog

import com.dramevo.rating.ui.popup.PopupRatingPromptActivity

/**
 * The activity representing the dialog prompt for the app. It acts as a modal dialog to display our prompt page.
 */
class DialogRatingPromptActivity : PopupRatingPromptActivity() {

    /**
     * Prefixed to every analytics event, giving names like "DIALOG_RATING_REQUESTED".
     */
    override val analyticsPrepend = "DIALOG_"

    override fun getPages(): List<DialogRatingPromptPage> = listOf(DialogRatingPromptPage(this))
}
