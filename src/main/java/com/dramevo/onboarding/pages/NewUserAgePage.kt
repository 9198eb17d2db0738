/*
 * Asks for a birth year in a four-digit PIN entry and lets onboarding advance only if the year
 * passes three checks in order. initPage inflates the layout, lifts the window, hides the
 * tutorial's button bar and wires the entry so that its fourth digit clicks continue. The continue
 * handler parses the year and toasts the first failing check, or saves the year, logs an event,
 * advances the activity and hides the keyboard. onShown focuses the entry and shows the keyboard
 * each time the page appears.
 */
package com.dramevo.onboarding.pages

import android.content.Context
import android.content.res.ColorStateList
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.chaos.view.PinView
import com.dramevo.events.logAnalyticsEvent
import com.dramevo.onboarding.BrowserActivity
import com.dramevo.onboarding.DataCollectionOnboardingActivity
import com.dramevo.onboarding.R
import com.dramevo.onboarding.getSettings
import java.util.Calendar
import me.saket.bettermovementmethod.BetterLinkMovementMethod
import xyz.klinker.android.floating_tutorial.TutorialPage
import xyz.klinker.android.floating_tutorial.util.DensityConverter

class NewUserAgePage(private val onboardingActivity: DataCollectionOnboardingActivity) :
    TutorialPage(onboardingActivity) {

    /**
     * Views are looked up lazily because they resolve only after setContentView has run in
     * initPage, which is where each is first used.
     */
    private val nextButton by lazy { findViewById<View>(R.id.continue_button) }
    private val cancelButton by lazy { findViewById<View>(R.id.cancel_button) }
    private val topText by lazy { findViewById<TextView>(R.id.top_text) }
    private val pinEntry by lazy { findViewById<PinView>(R.id.pin_entry) }
    // The tutorial's own button bar is the parent of its progress indicator.
    private val originalButtons by lazy { findViewById<View>(R.id.tutorial_progress).parent as View }

    override fun initPage() {
        setContentView(R.layout.onboarding_page_age)
        adjustWindow()

        topText.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        // Whichever link is tapped, the listener ignores its arguments and opens the terms link;
        // returning true marks the tap as handled.
        topText.movementMethod = BetterLinkMovementMethod.newInstance()
            .setOnLinkClickListener { _, _ ->
                BrowserActivity.start(
                    onboardingActivity,
                    onboardingActivity.termsLink
                )
                true
            }
        originalButtons.visibility = View.GONE

        pinEntry.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Submit automatically once a full four-digit year is entered.
                if (s?.length == 4) {
                    // Fires on every change that leaves four characters, so deleting and retyping
                    // the last digit submits again.
                    nextButton.performClick()
                }
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        nextButton.backgroundTintList = ColorStateList.valueOf(onboardingActivity.accentColor)
        nextButton.setOnClickListener {
            // Empty or non-numeric text falls back to 0, which the first check below catches.
            val birthYear = try {
                pinEntry.text.toString().toInt()
            } catch (e: Exception) {
                0
            }

            when {
                // Only the first failing check is shown. For example, 987 gets the enter-year
                // message here before the age range is ever tested.
                birthYear < 1000 -> Toast.makeText(
                    onboardingActivity,
                    R.string.onboarding_enter_birth_year,
                    Toast.LENGTH_LONG
                ).show()

                !enteredValidDate(birthYear) -> Toast.makeText(
                    onboardingActivity,
                    R.string.onboarding_invalid_date,
                    Toast.LENGTH_LONG
                ).show()

                !isOver18(birthYear) -> Toast.makeText(
                    onboardingActivity,
                    R.string.onboarding_under_18,
                    Toast.LENGTH_LONG
                ).show()

                else -> {
                    // Reached only after all three checks pass, so the stored year is at least
                    // 1000 and lies 18 to 99 years before the current year.
                    onboardingActivity.getSettings().birthYear = birthYear
                    onboardingActivity.logAnalyticsEvent(
                        onboardingActivity.analyticsPrepend + "ONBOARDING_AGE_ACCEPTED"
                    )
                    onboardingActivity.onNextPressed()
                    dismissKeyboard()
                }
            }
        }

        cancelButton.visibility = View.GONE
    }

    override fun onShown(firstTimeShown: Boolean) {
        super.onShown(firstTimeShown)
        pinEntry.requestFocus()
        showKeyboard()
    }

    override fun animateLayout() {
        DataCollectionOnboardingActivity.quickViewReveal(findViewById(R.id.bottom_text), 300)
        DataCollectionOnboardingActivity.quickViewReveal(findViewById(R.id.pin_entry), 450)
        DataCollectionOnboardingActivity.quickViewReveal(findViewById(R.id.bottom_buttons), 600)
    }

    /**
     * Climbs two parents from the tutorial content frame to the view whose params are FrameLayout
     * params, then sets its bottom margin from 120 via DensityConverter.toDp. The casts throw if
     * the hierarchy differs.
     */
    private fun adjustWindow() {
        val parent = findViewById<FrameLayout>(R.id.tutorial_page_content)
        val linearLayout = parent.parent as LinearLayout
        val params = (linearLayout.parent as View).layoutParams as FrameLayout.LayoutParams
        params.bottomMargin = DensityConverter.toDp(context, 120)
    }

    private fun dismissKeyboard() {
        val imm = onboardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager?
        imm?.hideSoftInputFromWindow(pinEntry.windowToken, 0)
    }

    private fun showKeyboard() {
        val imm = onboardingActivity.getSystemService(Context.INPUT_METHOD_SERVICE)
                as InputMethodManager?
        imm?.toggleSoftInput(InputMethodManager.SHOW_FORCED, 1)
    }

    /**
     * Compares calendar years only, ignoring month and day, so a user counts as 18 from the start
     * of the year they turn 18.
     */
    private fun isOver18(birthYear: Int): Boolean {
        return (Calendar.getInstance().get(Calendar.YEAR) - birthYear) >= 18
    }
    /**
     * Accepts ages 1 through 99. A birth year equal to the current year gives 0 and a future year
     * gives a negative age, so both are rejected, as is any year 100 or more back.
     */
    private fun enteredValidDate(birthYear: Int): Boolean {
        val age = Calendar.getInstance().get(Calendar.YEAR) - birthYear
        return age in 1..99
    }
}
