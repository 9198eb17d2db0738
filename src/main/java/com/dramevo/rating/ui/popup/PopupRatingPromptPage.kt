/*
 * Shows a single tutorial page that asks the user to rate, styled from the owning activity's
 * accent color and theme. initPage inflates the layout, hides the tutorial's built-in navigation,
 * wires the page's own continue and cancel controls to the activity, and recolors the page for
 * dark theme. animateLayout then staggers the reveal of the text lines and checkbox row, and
 * separately of the five stars. Both buttons update the doNotShowPromptAgain setting before
 * calling the activity's rating or cancel method and closing the activity.
 */
package com.dramevo.rating.ui.popup

import android.content.res.ColorStateList
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.dramevo.rating.R
import com.dramevo.rating.util.getSettings
import com.dramevo.rating.view.InertCheckBox
import xyz.klinker.android.floating_tutorial.TutorialPage

/**
 * The class and setView are open so a subclass can inflate a different layout. That layout must
 * still contain every id looked up below, because each lazy field resolves its view on first
 * access.
 */
open class PopupRatingPromptPage(private val promptActivity: PopupRatingPromptActivity) :
        TutorialPage(promptActivity) {
    private val cancelButton: TextView by lazy { findViewById<TextView>(R.id.cancel_button) }
    private val nextButton: LinearLayout by lazy { findViewById<LinearLayout>(R.id.continue_button) }
    private val nextText: TextView by lazy { findViewById<TextView>(R.id.continue_text) }
    private val chevronOne: ImageView by lazy { findViewById<ImageView>(R.id.chevron_1) }
    private val chevronTwo: ImageView by lazy { findViewById<ImageView>(R.id.chevron_2) }
    private val topText: TextView by lazy { findViewById<TextView>(R.id.top_text) }
    private val bottomTextOne: TextView by lazy { findViewById<TextView>(R.id.bottom_text_1) }
    private val bottomTextTwo: TextView by lazy { findViewById<TextView>(R.id.bottom_text_2) }
    // the container holding the tutorial's own progress and buttons
    private val originalButtons: View by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }
    private val doNotShowAgainContainer: View by lazy { findViewById<View>(R.id.do_not_show_again_container) }
    private val doNotShowAgainText: TextView by lazy { findViewById<TextView>(R.id.do_not_show_again_text) }
    private val doNotShowAgainCheckbox: InertCheckBox by lazy { findViewById<InertCheckBox>(R.id.do_not_show_again_checkbox) }

    private val starOne: ImageView by lazy { findViewById<ImageView>(R.id.star_1) }
    private val starTwo: ImageView by lazy { findViewById<ImageView>(R.id.star_2) }
    private val starThree: ImageView by lazy { findViewById<ImageView>(R.id.star_3) }
    private val starFour: ImageView by lazy { findViewById<ImageView>(R.id.star_4) }
    private val starFive: ImageView by lazy { findViewById<ImageView>(R.id.star_5) }

    override fun initPage() {
        // This must run before any lazy field is read, since every lookup below depends on the
        // content view being set.
        setView()
        topText.apply { backgroundTintList = ColorStateList.valueOf(promptActivity.accentColor) }
        nextButton.apply { backgroundTintList = ColorStateList.valueOf(promptActivity.accentColor) }
        // This is the light-theme checkbox tint. When darkTheme is true, the dark branch below
        // overwrites it.
        doNotShowAgainCheckbox.buttonTintList = ColorStateList.valueOf(promptActivity.resources.getColor(R.color.tutorial_light_background_indicator))
        // With the tutorial's own progress and buttons hidden, the continue and cancel buttons are
        // the only ways out of this page.
        originalButtons.visibility = View.GONE

        // Tapping anywhere on the row, including its text, flips the checkbox.
        doNotShowAgainContainer.setOnClickListener { doNotShowAgainCheckbox.isChecked = !doNotShowAgainCheckbox.isChecked }

        nextButton.setOnClickListener {
            // Continuing always suppresses future prompts, whatever the checkbox state.
            promptActivity.getSettings().doNotShowPromptAgain = true
            promptActivity.provideRating()
            promptActivity.finishAnimated()
        }
        cancelButton.setOnClickListener {
            // Cancel stores the checkbox state as it is, so an unchecked box writes false and can
            // clear an earlier true.
            promptActivity.getSettings().doNotShowPromptAgain = doNotShowAgainCheckbox.isChecked
            promptActivity.cancelRatingRequest()
            promptActivity.finishAnimated()
        }

        // In dark theme one indicator color is applied to the secondary text, the chevrons, the
        // stars and the checkbox, and the page gets the dark background.
        if (promptActivity.darkTheme) {
            val color = promptActivity.resources.getColor(R.color.tutorial_dark_background_indicator)
            setBackgroundColor(promptActivity.resources.getColor(R.color.rating_lib_background_dark))
            bottomTextOne.setTextColor(color)
            bottomTextTwo.setTextColor(color)
            doNotShowAgainText.setTextColor(color)
            cancelButton.setTextColor(color)
            nextText.setTextColor(color)
            chevronOne.imageTintList = ColorStateList.valueOf(color)
            chevronTwo.imageTintList = ColorStateList.valueOf(color)
            starOne.imageTintList = ColorStateList.valueOf(color)
            starTwo.imageTintList = ColorStateList.valueOf(color)
            starThree.imageTintList = ColorStateList.valueOf(color)
            starFour.imageTintList = ColorStateList.valueOf(color)
            starFive.imageTintList = ColorStateList.valueOf(color)
            doNotShowAgainCheckbox.buttonTintList = ColorStateList.valueOf(color)
        }
    }

    open fun setView() {
        setContentView(R.layout.rating_lib_prompt_page)
    }

    override fun animateLayout() {
        // The texts get delays of 300, then 375, then 475 for the checkbox row. The stars then
        // restart at 300 and step by 50 each, ending at 500 for the fifth star.
        var totalDelay = 300

        PopupRatingPromptActivity.quickViewReveal(bottomTextOne, totalDelay.toLong())
        totalDelay += 75
        PopupRatingPromptActivity.quickViewReveal(bottomTextTwo, totalDelay.toLong())
        totalDelay += 100
        PopupRatingPromptActivity.quickViewReveal(doNotShowAgainContainer, totalDelay.toLong())

        // the stars start their own sequence at the base delay
        totalDelay = 300
        PopupRatingPromptActivity.quickViewReveal(starOne, totalDelay.toLong())
        totalDelay += 50
        PopupRatingPromptActivity.quickViewReveal(starTwo, totalDelay.toLong())
        totalDelay += 50
        PopupRatingPromptActivity.quickViewReveal(starThree, totalDelay.toLong())
        totalDelay += 50
        PopupRatingPromptActivity.quickViewReveal(starFour, totalDelay.toLong())
        totalDelay += 50
        PopupRatingPromptActivity.quickViewReveal(starFive, totalDelay.toLong())
    }
}
