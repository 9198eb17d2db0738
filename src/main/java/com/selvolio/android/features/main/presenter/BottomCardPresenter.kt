/*
 * Drives the sliding bottom card area of the main screen: a scroll view whose top spacer lets the
 * cards slide up over the main content. setup wires the listeners: a scroll listener maps the
 * scroll offset to dimming, fading and the rotation of the show-card arrow. setup also posts
 * initializeUi, which sizes the spacer from the laid-out content and then initializes the cards.
 * updateRegionUi and updateYoutubeUi re-initialize single cards later, and
 * updateNotificationIndicator refreshes the unread dot from the checklist state.
 */
package com.selvolio.android.features.main.presenter

import android.content.Intent
import android.view.View
import android.widget.ScrollView
import androidx.annotation.VisibleForTesting
import com.selvolio.android.R
import com.selvolio.android.features.checklists.AppStatusChecklistActivity
import com.selvolio.android.features.checklists.presenter.AppStatusChecklistPresenter
import com.selvolio.android.features.main.AbstractMainActivity
import com.selvolio.android.features.main.card.BottomCard
import com.selvolio.android.features.main.card.RegionSelectionCard
import com.selvolio.android.features.main.card.WebAppCard
import com.selvolio.android.shared.data.resources.VpnType
import com.selvolio.android.shared.helper.extensions.getResourceProvider
import com.selvolio.android.shared.helper.extensions.toDp

class BottomCardPresenter internal constructor(
        private val activity: AbstractMainActivity,
        private val regionSelection: RegionSelectionCard,
        private val webAppCard: WebAppCard
) {
    val scrollView: ScrollView by lazy {
        activity.findViewById<ScrollView>(R.id.scroll_view)
    }
    private val contentView: View by lazy {
        activity.findViewById<View>(android.R.id.content)
    }
    private val mainContent: View by lazy {
        activity.findViewById<View>(R.id.vpn_screen_display_content)
    }
    private val titleHolder: View by lazy {
        activity.findViewById<View>(R.id.title_holder)
    }
    private val toolbar: View by lazy {
        activity.findViewById<View>(R.id.toolbar)
    }
    private val enableVpn: View by lazy {
        activity.findViewById<View>(R.id.enable_vpn)
    }
    /**
     * findViewById returns null when the layout lacks this id, so scaleUi fades this view only
     * when it exists.
     */
    private val blockMoreAds: View? by lazy {
        activity.findViewById<View>(R.id.block_more_ads_button)
    }
    private val scrollSpacer: View by lazy {
        activity.findViewById<View>(R.id.scroll_spacer)
    }
    private val scrollDim: View by lazy {
        activity.findViewById<View>(R.id.dim)
    }
    private val showCardButton: View by lazy {
        activity.findViewById<View>(R.id.show_card)
    }
    private val notificationButton: View by lazy {
        activity.findViewById<View>(R.id.notifications)
    }
    private val notificationButtonIndicator: View by lazy {
        activity.findViewById<View>(R.id.unread_indicator)
    }
    /**
     * initializeUi runs the cards in this order, with the web app card first.
     */
    private val cards: List<BottomCard> = listOf(webAppCard, regionSelection)

    constructor(activity: AbstractMainActivity) : this(
            activity,
            RegionSelectionCard(activity),
            WebAppCard(activity)
    )

    fun setup() {
        // Forwards touches on the spacer to enableVpn, so taps on the empty top of the scroll area
        // reach that view.
        scrollSpacer.setOnTouchListener { _, ev -> enableVpn.dispatchTouchEvent(ev) }
        scrollView.viewTreeObserver.addOnScrollChangedListener {
            // A scroll of toDp(250) counts as 1.0. For example, if toDp returns 500, a scrollY of
            // 125 gives 0.25.
            val scrollPercent = computeScrollPercent(scrollView.scrollY.toDouble(), toDp(250, activity))
            dimUi(scrollPercent)
            scaleUi(scrollPercent)
            computeHiddenUi(scrollPercent)
        }
        showCardButton.setOnClickListener {
            // The arrow's rotation doubles as the expanded state that computeHiddenUi sets. At 180
            // the button scrolls back to the top; otherwise it scrolls to the full height of the
            // child.
            if (showCardButton.rotation == 180f) {
                scrollView.smoothScrollTo(0, 0)
            } else {
                scrollView.smoothScrollTo(0, scrollView.getChildAt(0).height)
            }
        }

        updateNotificationIndicator()
        notificationButton.setOnClickListener {
            activity.startActivity(Intent(activity, AppStatusChecklistActivity::class.java))
        }

        // Posting defers sizing until after layout, when contentView.height holds its real value
        // rather than 0.
        scrollSpacer.post { initializeUi() }
    }

    fun updateRegionUi() {
        // Browser-based ad-block builds leave the region card untouched.
        if (activity.getResourceProvider().appType === VpnType.BROWSER_BASED_ADBLOCK) {
            return
        }

        // Hides the region list at once, then 500 ms later clears the old region views and calls
        // initialize again.
        regionSelection.allRegionsContainer.visibility = View.INVISIBLE
        scrollView.postDelayed({
            regionSelection.availableRegionHolder.removeAllViews()
            regionSelection.initialize()
        }, 500)
    }

    fun updateYoutubeUi() {
        webAppCard.initialize()
    }

    fun updateNotificationIndicator() {
        if (AppStatusChecklistPresenter.hasUncompletedItems(activity)) {
            notificationButtonIndicator.visibility = View.VISIBLE
        } else {
            notificationButtonIndicator.visibility = View.GONE
        }
    }

    private fun initializeUi() {
        // set scrollSpacer height to the content height minus 164dp
        scrollSpacer.layoutParams.height = contentView.height - toDp(164, activity)
        scrollSpacer.invalidate()
        scrollSpacer.requestLayout()

        for (card in cards) {
            card.initialize()
        }
    }

    @VisibleForTesting
    internal fun dimUi(scrollPercent: Float) {
        // The dim is capped at 0.15: a scroll of 0.10 gives alpha 0.10, and 0.40 gives 0.15.
        scrollDim.alpha = if (scrollPercent > .15) .15f else scrollPercent
    }

    @VisibleForTesting
    internal fun scaleUi(scrollPercent: Float) {
        // Content fades twice as fast as the scroll: 0.25 gives alpha 0.5, and 0.5 gives 0.
        val alpha = 1 - (scrollPercent * 2)
        mainContent.alpha = alpha
        titleHolder.alpha = alpha
        toolbar.alpha = alpha
        blockMoreAds?.alpha = alpha
    }

    @VisibleForTesting
    internal fun computeHiddenUi(scrollPercent: Float) {
        // The arrow flips past 0.55, just after the content has fully faded at 0.5.
        if (scrollPercent > .55) {
            hideContentUi()
        } else {
            showContentUi()
        }
    }

    @VisibleForTesting
    internal fun hideContentUi() {
        showCardButton.rotation = 180f
    }

    @VisibleForTesting
    internal fun showContentUi() {
        showCardButton.rotation = 0f
    }

    /**
     * The result is not clamped, so scrolling beyond the range gives values above 1. dimUi caps
     * such values, while scaleUi turns them into negative alpha.
     */
    internal fun computeScrollPercent(scrollDistance: Double, totalScrollHeight: Int): Float {
        return (scrollDistance / totalScrollHeight).toFloat()
    }
}
