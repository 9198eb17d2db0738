// Stand-in for the floating-tutorial library (xyz.klinker.android.floating_tutorial), which no registry
// serves: only the members that the onboarding and rating activities call. It shows the pages one at a
// time in a floating card and finishes after the last one.
package xyz.klinker.android.floating_tutorial

import android.app.Activity
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.FrameLayout
import xyz.klinker.android.floating_tutorial.util.DensityConverter

abstract class FloatingTutorialActivity : Activity() {

    private val tutorialPages: List<TutorialPage> by lazy { getPages() }
    private var position = -1

    abstract fun getPages(): List<TutorialPage>

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val container = FrameLayout(this)
        setContentView(container)
        val margin = DensityConverter.toDp(this, 24)
        for (page in tutorialPages) {
            // Added before initPage, so a page can read the FrameLayout params it is shown with.
            container.addView(page, FrameLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT, Gravity.CENTER).apply {
                setMargins(margin, margin, margin, margin)
            })
            page.visibility = View.GONE
            page.initPage()
        }
        onNextPressed()
    }

    /**
     * Shows the next page, or finishes after the last one.
     */
    open fun onNextPressed() {
        if (position == tutorialPages.lastIndex) {
            finishAnimated()
            return
        }
        tutorialPages.getOrNull(position)?.visibility = View.GONE
        position++
        val page = tutorialPages[position]
        page.showProgress(position, tutorialPages.size)
        page.visibility = View.VISIBLE
        page.animateLayout()
        page.onShown(true)
    }

    fun finishAnimated() {
        finish()
        overridePendingTransition(0, android.R.anim.fade_out)
    }
}
