/*
 * Checks once a day whether the checklist launch has become enabled and reports that to analytics
 * a single time. A shared-preferences flag defaults to true and is cleared on the first run that
 * sees launch enabled, so later runs skip the analytics call. schedule registers unique periodic
 * work under a fixed name with KEEP, so calling it again leaves an existing schedule untouched.
 */
package com.selvolio.android.features.webapps.background

import android.content.Context
import androidx.preference.PreferenceManager
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.selvolio.android.features.checklists.presenter.BlockWebAppChecklistPresenter
import com.selvolio.android.features.support.analytics.AnalyticsHelper
import java.util.concurrent.TimeUnit

class YoutubeIntegrationCheckWorker(private val context: Context, params: WorkerParameters) : Worker(context, params) {
    private val sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context)

    companion object {
        fun schedule(context: Context) {
            // The repeat interval is 1 day with a 1-hour flex window, so each run falls somewhere
            // in the last hour of its day-long period.
            val request = PeriodicWorkRequest.Builder(YoutubeIntegrationCheckWorker::class.java, 1, TimeUnit.DAYS, 1, TimeUnit.HOURS).build()
            WorkManager.getInstance(context).enqueueUniquePeriodicWork("youtube-integration-check", ExistingPeriodicWorkPolicy.KEEP, request)
        }
    }

    override fun doWork(): Result {
        if (BlockWebAppChecklistPresenter.isLaunchEnabled(context) && sharedPrefs.getBoolean("notify_youtube_integration", true)) {
            // The flag is cleared before reporting; apply persists asynchronously.
            sharedPrefs.edit().putBoolean("notify_youtube_integration", false).apply()
            AnalyticsHelper.youtubeIntegrationComplete(context)
        }
        // Success in every case keeps the periodic schedule running unchanged.
        return Result.success()
    }
}
