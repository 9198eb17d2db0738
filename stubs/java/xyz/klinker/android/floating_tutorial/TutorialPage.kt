// Stand-in for the floating-tutorial library (not served by any registry): a page of the tutorial,
// its own content above the library's button bar (progress and a next button).
package xyz.klinker.android.floating_tutorial

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes

abstract class TutorialPage(private val activity: FloatingTutorialActivity) : FrameLayout(activity) {

    init {
        // The floating card; a page may recolour it with setBackgroundColor.
        setBackgroundColor(Color.WHITE)
        LayoutInflater.from(activity).inflate(R.layout.tutorial_page, this, true)
        findViewById<View>(R.id.tutorial_next).setOnClickListener { activity.onNextPressed() }
    }

    abstract fun initPage()

    open fun animateLayout() {}

    open fun onShown(firstTimeShown: Boolean) {}

    fun setContentView(@LayoutRes layout: Int) {
        LayoutInflater.from(activity).inflate(layout, findViewById(R.id.tutorial_page_content), true)
    }

    internal fun showProgress(position: Int, count: Int) {
        findViewById<TextView>(R.id.tutorial_progress).text = "${position + 1} / $count"
    }
}
