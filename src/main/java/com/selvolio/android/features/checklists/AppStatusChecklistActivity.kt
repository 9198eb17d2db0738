/*
 * Feeds ChecklistActivity two items: the VPN being on and the YouTube integration being on, the
 * same two checks that AppStatusChecklistPresenter.hasUncompletedItems makes. Completing the VPN
 * item starts EnableVpnService. The YouTube item does not switch anything on here; instead it
 * opens BlockWebAppChecklistActivity.
 */
package com.selvolio.android.features.checklists

import android.content.Intent
import com.selvolio.android.R
import com.selvolio.android.features.checklists.presenter.BlockWebAppChecklistPresenter
import com.selvolio.android.shared.data.Config
import com.selvolio.android.vpn.background.EnableVpnService

/**
 * The app's status: the VPN on, and the YouTube integration on.
 */
class AppStatusChecklistActivity : ChecklistActivity() {
    /**
     * Being a getter, this builds a new list on every redraw.
     */
    override val items
        get() = listOf(
            Item(
                R.string.core_checklist_vpn_on,
                { Config.getInstance(this).isVpnOn },
                { startService(Intent(this, EnableVpnService::class.java)) }
            ),
            Item(
                R.string.core_checklist_youtube,
                { BlockWebAppChecklistPresenter.isLaunchEnabled(this) },
                { startActivity(Intent(this, BlockWebAppChecklistActivity::class.java)) }
            )
        )
}
