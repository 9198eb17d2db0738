package com.selvolio.android.features.checklists.presenter

import android.content.Context
import com.selvolio.android.shared.data.Config

object AppStatusChecklistPresenter {
    /**
     * True while the VPN is off or the YouTube integration is not switched on.
     */
    @JvmStatic
    fun hasUncompletedItems(context: Context): Boolean =
        !Config.getInstance(context).isVpnOn || !BlockWebAppChecklistPresenter.isLaunchEnabled(context)
}
