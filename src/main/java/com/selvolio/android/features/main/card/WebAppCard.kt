/*
 * Sets the card's text from the YouTube flag and makes a tap open BlockWebAppChecklistActivity,
 * where the flag can be switched on. The flag is read only when initialize runs, so the text
 * changes only when initialize is called again.
 */
package com.selvolio.android.features.main.card

import android.content.Intent
import android.widget.TextView
import com.selvolio.android.R
import com.selvolio.android.features.checklists.BlockWebAppChecklistActivity
import com.selvolio.android.features.checklists.presenter.BlockWebAppChecklistPresenter
import com.selvolio.android.features.main.AbstractMainActivity

/**
 * Shows whether ad-blocking for the YouTube web app is on; a tap opens its checklist.
 */
class WebAppCard(private val activity: AbstractMainActivity) : BottomCard {

    private val card: TextView by lazy {
        activity.findViewById<TextView>(R.id.web_app_card)
    }

    override fun initialize() {
        // Reads the flag through BlockWebAppChecklistPresenter, so the card agrees with both
        // checklist screens.
        val enabled = BlockWebAppChecklistPresenter.isLaunchEnabled(activity)
        card.setText(if (enabled) R.string.core_web_app_on else R.string.core_web_app_off)
        // Setting the listener again on a later call replaces the earlier listener.
        card.setOnClickListener {
            activity.startActivity(Intent(activity, BlockWebAppChecklistActivity::class.java))
        }
    }
}
