/*
 * Feeds ChecklistActivity a single item that writes youtube_launch_enabled as soon as it is
 * tapped. On the immediate redraw, that item appears checked and disabled.
 */
package com.selvolio.android.features.checklists

import com.selvolio.android.R
import com.selvolio.android.features.checklists.presenter.BlockWebAppChecklistPresenter

/**
 * Sets up ad-blocking for the YouTube web app.
 */
class BlockWebAppChecklistActivity : ChecklistActivity() {
    override val items
        get() = listOf(
            Item(
                R.string.core_checklist_youtube,
                { BlockWebAppChecklistPresenter.isLaunchEnabled(this) },
                { BlockWebAppChecklistPresenter.enableLaunch(this) }
            )
        )
}
