/*
 * Draws one CheckBox per item into a vertical LinearLayout. The whole list is rebuilt in onResume
 * and after every tap, reading items and isDone afresh each time, so a change made on another
 * screen shows up when the user comes back.
 */
package com.selvolio.android.features.checklists

import android.app.Activity
import android.os.Bundle
import android.widget.CheckBox
import android.widget.LinearLayout
import androidx.annotation.StringRes

/**
 * A screen of checklist items: each shows whether it is done, and a tap on an open item completes it.
 */
abstract class ChecklistActivity : Activity() {

    class Item(@StringRes val title: Int, val isDone: () -> Boolean, val complete: () -> Unit)

    abstract val items: List<Item>

    /**
     * The layout is lazy because it needs the activity as its Context.
     */
    private val list by lazy { LinearLayout(this).apply { orientation = LinearLayout.VERTICAL } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(list)
    }

    override fun onResume() {
        super.onResume()
        showItems()
    }

    private fun showItems() {
        list.removeAllViews()
        for (item in items) {
            list.addView(CheckBox(this).apply {
                setText(item.title)
                isChecked = item.isDone()
                // A done item is disabled and cannot be unchecked, so the list has no undo.
                isEnabled = !isChecked
                setOnClickListener {
                    // When complete only starts a service or an activity, the immediate redraw can
                    // still show the item as open; the redraw in onResume picks up the change on
                    // return.
                    item.complete()
                    showItems()
                }
            })
        }
    }
}
