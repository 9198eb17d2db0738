/*
 * Paints the background of the activity's content frame, the parent of the layout set with
 * setContentView. The colour is an ARGB int.
 */
package com.selvolio.android.features.main.helper

import android.view.View
import com.selvolio.android.features.main.AbstractMainActivity

/**
 * Colours the main screen.
 */
class AnimationController(private val activity: AbstractMainActivity) {

    fun updateBackgroundColor(color: Int) {
        activity.findViewById<View>(android.R.id.content).setBackgroundColor(color)
    }
}
