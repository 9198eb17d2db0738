/*
 * Posts a one-off notification about the web-app integration an hour after it is scheduled, but
 * only if the checklist launch is still not enabled by then. schedule checks a config flag,
 * records a config value and enqueues the delayed request. When WorkManager runs the request,
 * doWork asks BlockWebAppChecklistPresenter and hands off to YoutubeIntegrationNotifier.
 */
package com.selvolio.android.features.webapps.background

import android.content.Context
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.features.checklists.presenter.BlockWebAppChecklistPresenter
import com.selvolio.android.features.webapps.notification.YoutubeIntegrationNotifier
import com.selvolio.android.shared.data.Config
import java.util.concurrent.TimeUnit

class YoutubeInstallationWorker(private val context: Context, params: WorkerParameters) : Worker(context, params) {
    /**
     * This is a getter, so each access builds a fresh notifier; doWork touches it at most once per
     * run.
     */
    private val youtubeNotifier get() = YoutubeIntegrationNotifier(context)

    companion object {
        fun schedule(context: Context) {
            // If the flag is already set, nothing is enqueued.
            if (Config.getInstance(context).scheduledYoutubeNotification) return

            Config.getInstance(context).write(context, "youtube_integration_notification", true)
            val request = OneTimeWorkRequest.Builder(YoutubeInstallationWorker::class.java)
                    .setInitialDelay(1, TimeUnit.HOURS)
                    .build()

            WorkManager.getInstance(context).enqueue(request)
        }
    }

    override fun doWork(): Result {
        // The notifier is reached only when launch is disabled.
        if (!BlockWebAppChecklistPresenter.isLaunchEnabled(context)) { //the construct is a bit weird here, but it's easy to understand as a false check
            youtubeNotifier.notifyIntegrationAvailable()
        }
        // The run reports success in both branches, so WorkManager never retries this one-off
        // request.
        return Result.success()
    }
}
