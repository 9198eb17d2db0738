package com.dramevo.rating.ui.dialog

import android.widget.TextView
import com.dramevo.rating.R
import com.dramevo.rating.ui.popup.PopupRatingPromptActivity
import com.dramevo.rating.ui.popup.PopupRatingPromptPage

/**
 * The single page of the dialog style prompt, showing the summary text with the app's name.
 *
 * @param promptActivity The activity that this page will be displayed in
 */
class DialogRatingPromptPage(private val promptActivity: PopupRatingPromptActivity) : PopupRatingPromptPage(promptActivity) {

    override fun setView() {
        setContentView(R.layout.rating_lib_dialog_prompt_page)
        val summary = findViewById<TextView>(R.id.bottom_text_1)
        // appName is read lazily from the launching intent and throws IllegalArgumentException
        // here if EXTRA_APP_NAME was not supplied.
        summary.text = context.resources.getString(R.string.rating_lib_dialog_style_summary, promptActivity.appName)
    }

    override fun animateLayout() {
        // nothing to animate since this is just a dialog
    }
}
