package com.selvolio.android.features.checklists.presenter

import android.content.Context
import com.selvolio.android.shared.data.Config

object BlockWebAppChecklistPresenter {
    /**
     * True once the user has switched on ad-blocking for the YouTube web app.
     */
    @JvmStatic
    fun isLaunchEnabled(context: Context): Boolean = Config.getInstance(context).youtubeLaunchEnabled

    fun enableLaunch(context: Context) = Config.getInstance(context).write(context, "youtube_launch_enabled", true)
}
