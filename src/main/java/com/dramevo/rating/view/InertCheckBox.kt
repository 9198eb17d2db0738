package com.dramevo.rating.view

import android.content.Context
import android.util.AttributeSet
import android.widget.CheckBox

/**
 * A check box that does not toggle on its own clicks: they fall through to its container row,
 * whose click listener toggles it.
 */
class InertCheckBox(context: Context, attrs: AttributeSet?) : CheckBox(context, attrs) {
    init {
        isClickable = false
        isFocusable = false
    }
}
